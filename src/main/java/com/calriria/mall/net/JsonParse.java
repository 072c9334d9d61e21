package com.calriria.mall.net;

import com.calriria.mall.model.BaseModel;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonParse<T> {

    public static BaseModel jsnObjectToBean(JSONObject jObject) {
        Gson gson = new Gson();
        return gson.fromJson(jObject.toString(),BaseModel.class);
    }

    /**
     * Output shape is {"hmac":"test","params":{...map entries...}}, and on an exception the partly
     * built object is still returned.
     */
    public static String mapToJson(Map<String ,String> map){
        JSONObject jo = new JSONObject();
        try {
            jo.put("hmac", "test");
            JSONObject jbase = new JSONObject();

            Iterator it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next().toString();
                jbase.put(key,map.get(key));
            }
            jo.put("params", jbase);

        }catch (Exception e){
            e.printStackTrace();
        }

        // Undoes only JSONObject's \/ escape; the escapes of quotes and backslashes inside the
        // values stay, so the text still parses to the same values.
        return jo.toString().replace("\\/", "/");
    }

}
