/*
 * Adds user name, avatar URL and description to AccountSession, read from the session JSON after
 * the parent's own parsing has run.
 */
package unnamed;

import org.json.JSONObject;

public class ProfileBase extends AccountSession {

    public String userName;
    public String avatarUrl;
    public String description;

    public ProfileBase(){
        super();
    }

    public ProfileBase(JSONObject jsonObject) {
        super(jsonObject);
    }

    public ProfileBase(JSONObject jsonObject, JSONObject requestJson) {
        super(jsonObject, requestJson);
    }

    @Override
    public void parseJson() throws Exception {
        super.parseJson();

        readProfile(this, getJson());
    }

    /**
     * "name" wins over "username"; when neither key exists, userName keeps its previous value.
     * optString gives "" for a missing avatar_url or description.
     */
    private static void readProfile(ProfileBase profileBase, JSONObject jsonObject) throws Exception {
        if (jsonObject.has("name")) {
            profileBase.userName = jsonObject.optString("name");
        } else if (jsonObject.has("username")) {
            profileBase.userName = jsonObject.optString("username");
        }
        profileBase.avatarUrl = jsonObject.optString("avatar_url");
        profileBase.description = jsonObject.optString("description");
    }

}
