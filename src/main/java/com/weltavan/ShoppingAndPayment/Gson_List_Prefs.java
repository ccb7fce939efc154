/*
 * Reads and writes lists of string maps as JSON text in the app's "my_prefs" SharedPreferences
 * file, using Gson. The constructor must run before either method, because it is what assigns the
 * static preferences handle.
 */
package com.weltavan.ShoppingAndPayment;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class Gson_List_Prefs {
	Context context;
	/**
	 * Static, so the handle set by the most recently built instance is shared by every instance.
	 */
	static SharedPreferences sharedPreferences;

	public Gson_List_Prefs(Context context) {
		this.context = context;
		sharedPreferences = context.getSharedPreferences("my_prefs", 0);
	}

	public void saveGson(ArrayList<HashMap<String, String>> valueStored_List, String keyPrefs) {
		Gson gson = new Gson();
		// For example, a list holding one map {"id":"5"} is stored as [{"id":"5"}].
		String jsonCard = gson.toJson(valueStored_List);
		SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(keyPrefs, jsonCard);
		// commit writes synchronously, so the value is on disk before the method returns.
		editor.commit();
	}


	public void removePrefs(String listkey) {
		ArrayList<HashMap<String, String>> valueStored;
		ArrayList<HashMap<String, String>> valueStored_List = new ArrayList<HashMap<String, String>>();
		Gson gson = new Gson();
		// The JSON of an empty list is the fallback, so a missing entry parses to zero items and
		// the loop below does not run.
		String jsonCard = gson.toJson(valueStored_List);
		String jsonPreferencesCard = sharedPreferences.getString("shopingCartList", jsonCard);
		Type type = new TypeToken<ArrayList<HashMap<String, String>>>() {
		}.getType();
		valueStored = gson.fromJson(jsonPreferencesCard, type);
		// For each stored cart entry, puts "1" under the keys "1" and "monthly_one" in the
		// in-memory map at the same index of ShopingCard.listShopingCard.
		for (int i = 0; i < valueStored.size(); i++) {
			ShopingCard.listShopingCard.get(i).put("1","1");
			ShopingCard.listShopingCard.get(i).put("monthly_one","1");
		}
	}


}
