/*
 * Saves a boolean array into the "my_prefs" preferences as one entry per element, and reads it
 * back. For the name "cart" and {true, false}, the entries are "cart-0" = true and "cart-1" =
 * false, with the length stored as 2.
 */
package com.weltavan.ShoppingAndPayment;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class booleanStore_Array {

	static SharedPreferences sharedPreferences;
	Context context;
	/**
	 * The length is kept under this one fixed key for every array name, so loadArray uses the
	 * length of whichever array was saved last.
	 */
	String booleanArraySize="isselectedSize";
	public booleanStore_Array(Context context) {
		this.context = context;
	}

	public boolean selectedArry(boolean[] array, String arrayName) {
		sharedPreferences = context.getSharedPreferences("my_prefs", 0);

		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt(booleanArraySize, array.length);

		for (int i = 0; i < array.length; i++) {
			editor.putBoolean(arrayName + "-" + i, array[i]);
		}
		Log.d("json is selected", "is seleted");
		// Returns commit's result, so true means all entries were written synchronously.
		return editor.commit();
	}

	public boolean[] loadArray(String arrayName) {
		sharedPreferences = context.getSharedPreferences("my_prefs", 0);

		// With no saved length, the result is an empty array; any element key that is missing
		// reads as false.
		int size = sharedPreferences.getInt(booleanArraySize, 0);
		boolean array[] = new boolean[size];
		for (int i = 0; i < size; i++)
			array[i] = sharedPreferences.getBoolean(arrayName + "-" + i, false);
		Log.d("json is selected", "loadArray");
		return array;
	}
}
