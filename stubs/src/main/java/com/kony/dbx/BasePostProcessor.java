// Stand-in for the banking platform's library (not served by any registry): base of the post-processors.
package com.kony.dbx;

import com.konylabs.middleware.common.DataPostProcessor2;

public abstract class BasePostProcessor implements DataPostProcessor2 {
}
