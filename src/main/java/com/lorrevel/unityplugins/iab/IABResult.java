/*
 * Carries a response code, a message and an optional payload to Unity, and getJson builds the
 * object that IAB.unitySendMessage sends. data is written only when it is an Inventory or a
 * Purchase; a Purchase is re-parsed from its original JSON string, and any other type is left out.
 */
package com.lorrevel.unityplugins.iab;

import com.lorrevel.unityplugins.iab.util.Inventory;
import com.lorrevel.unityplugins.iab.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class IABResult {
    
	public String message;
	public int response;
	public Object data;
	
	public IABResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public JSONObject getJson() {

		JSONObject j = new JSONObject();
		
		try {
			j.put("response", this.response);
			j.put("message", this.message);
			
			if(this.data != null){
				
				if(this.data instanceof Inventory)
					j.put("data", ((Inventory)this.data).getJson());
				else if(this.data instanceof Purchase)
					j.put("data", new JSONObject(((Purchase)this.data).getOriginalJson()));
			}
			

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return j;
	}
}
