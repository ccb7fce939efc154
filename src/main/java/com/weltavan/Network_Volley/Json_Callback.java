package com.weltavan.Network_Volley;

import org.json.JSONObject;

// Receives the reply of a Json_Response request: null when the request failed
public interface Json_Callback {
    void update_Response(JSONObject jsonObject);
}
