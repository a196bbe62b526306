/*
 * Declares the callback that receives the data type string whose data changed.
 */
package com.talrarel.evs.database;

public interface DataListener {

    void onChanged(String dataType);
}
