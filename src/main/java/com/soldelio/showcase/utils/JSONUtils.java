/*
 * Builds a JSON string that nests the given key and value pairs under "parameters" inside "root",
 * so {"a"} and {1} give {"root":{"parameters":{"a":1}}}.
 */
package com.soldelio.showcase.utils;

import org.json.JSONObject;

public class JSONUtils {
	
	/**
	 * 
	 * @param key Json的key且格式为： String[]{"column1","column2"}
	 * @param value Json的值且格式为： Object[]{parameter1[,parameter2]}
	 * @return 错误则返回empty；成功则返回Json串
	 */
	public static String getJsonToString(String[] key,Object[] value){
		// 构建json对象
		if(key == null || value == null || key.length != value.length ){
			return "";
		}
		String json = "";
		try {
			JSONObject pams = new JSONObject();
			for (int i = 0; i < key.length; i++) {
				// A repeated key keeps only its last value, since JSONObject.put replaces it.
				pams.put(key[i], value[i]);
			}
			JSONObject param = new JSONObject();
			param.put("parameters", pams);
			JSONObject root = new JSONObject();
			root.put("root", param);
			json = root.toString();
		} catch (Exception e) {
		}
		return json;
	}
}
