// Stand-in for the middleware host's API (not served by any registry): params, records and datasets under an id.
// Adding a param, record or dataset whose name or id is present replaces it in place.
package com.konylabs.middleware.dataobject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Record {

	private String id;
	private final Map<String, Param> params = new LinkedHashMap<>();
	private final Map<String, Record> records = new LinkedHashMap<>();
	private final Map<String, Dataset> datasets = new LinkedHashMap<>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addParam(Param param) {
		if (param != null) {
			params.put(param.getName(), param);
		}
	}

	public void addParam(String name, String value) {
		addParam(new Param(name, value));
	}

	public void addParam(String name, String value, String type) {
		addParam(new Param(name, value, type));
	}

	public void addStringParam(String name, String value) {
		addParam(new Param(name, value));
	}

	public void addIntParam(String name, String value) {
		addParam(new Param(name, value, "int"));
	}

	public void addAllParams(List<Param> more) {
		for (Param param : more) {
			addParam(param);
		}
	}

	public Param getParamByName(String name) {
		return params.get(name);
	}

	public String getParamValueByName(String name) {
		Param param = params.get(name);
		return param == null ? null : param.getValue();
	}

	public List<Param> getAllParams() {
		return new ArrayList<>(params.values());
	}

	public void addRecord(Record record) {
		records.put(record.getId(), record);
	}

	public Record getRecordById(String id) {
		return records.get(id);
	}

	public void removeRecordById(String id) {
		records.remove(id);
	}

	public List<Record> getAllRecords() {
		return new ArrayList<>(records.values());
	}

	public void addDataset(Dataset dataset) {
		datasets.put(dataset.getId(), dataset);
	}

	public Dataset getDatasetById(String id) {
		return datasets.get(id);
	}

	public void removeDatasetById(String id) {
		datasets.remove(id);
	}

	public List<Dataset> getAllDatasets() {
		return new ArrayList<>(datasets.values());
	}
}
