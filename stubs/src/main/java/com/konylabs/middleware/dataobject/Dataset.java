// Stand-in for the middleware host's API (not served by any registry): an ordered list of records under an id.
package com.konylabs.middleware.dataobject;

import java.util.ArrayList;
import java.util.List;

public class Dataset {

	private String id;
	private final List<Record> records = new ArrayList<>();

	public Dataset() {
	}

	public Dataset(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void addRecord(Record record) {
		records.add(record);
	}

	public void addAllRecords(List<Record> more) {
		records.addAll(more);
	}

	public List<Record> getAllRecords() {
		return records;
	}

	public Record getRecord(int index) {
		return records.get(index);
	}
}
