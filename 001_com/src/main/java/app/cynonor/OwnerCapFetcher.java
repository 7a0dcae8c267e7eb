/*
 * Fetches the organisation group capabilities of a binder owner through the binder SDK and
 * delivers them to a callback as a string-keyed map. fetchOwnerCap sends one "GET_ORG_GROUP_CAP"
 * request, tagged with a random request id, with the current user as object id and the owner id as
 * "group_id". The anonymous response listener fills a map created for that call from the
 * response's "group_cap" section and then calls onCompleted. A non-success response, or an empty
 * owner id, goes to onError instead. No state is shared between calls.
 */
package app.cynonor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * The org cap fetcher.
 */
public abstract class OwnerCapFetcher {

    private final static String logTag = "a";

    /**
     * The result always arrives asynchronously through the callback, except for an empty owner id,
     * which fails at once; a null callback just drops the outcome.
     */
    public static void fetchOwnerCap(String binderOwnerId, final Interactor.Callback callback) {
        if (!StringUtils.isEmpty(binderOwnerId)) {
            // Final so the listener can fill it; a new map per call keeps concurrent fetches
            // apart.
            final HashMap<String, Object> ownerCapMap = new HashMap<String, Object>();
            final String requestId = UUID.randomUUID().toString();
            JsonRequest request = new JsonRequest("GET_ORG_GROUP_CAP");
            request.setRequestId(requestId);
            request.setObjectId(SdkFactory.getBinderSdk().getUserId());
            request.addDataItem("group_id", binderOwnerId);
            Log.i(logTag, "fetchOwnerCap: req={}", request);
            SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    Log.i(logTag, "onResponse: response={}", response);
                    // Only a SUCCESS code fills the map; any other code passes the response's own
                    // error code and description to onError.
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        JsonResponseData jsonResponseData = response.getDatas();
                        // A missing data block or missing "group_cap" section still ends in
                        // onCompleted, with an empty map.
                        if (jsonResponseData != null) {
                            JsonResponseData datas = jsonResponseData.dataWithKey("group_cap");
                            if (datas != null) {
                                ownerCapMap.put("has_branding", datas.boolValueWithKey("has_branding"));
                                ownerCapMap.put("has_board_owner_delegate", datas.boolValueWithKey("has_board_owner_delegate"));
                                ownerCapMap.put("is_board_delegate_option_enabled", datas.boolValueWithKey("is_board_delegate_option_enabled"));
                                ownerCapMap.put("hide_belrazo_logo", datas.boolValueWithKey("hide_belrazo_logo"));
                                ownerCapMap.put("has_sip", datas.boolValueWithKey("has_sip"));


                                // Each role's privilege bits are read as a long and wrapped in
                                // BinderMemberPrivileges under the same key they came from.
                                long ownerPrivileges = datas.longValueWithKey("board_owner_privileges");
                                ownerCapMap.put("board_owner_privileges", new BinderMemberPrivileges(ownerPrivileges));
                                long ediPrivileges = datas.longValueWithKey("board_editor_privileges");
                                ownerCapMap.put("board_editor_privileges", new BinderMemberPrivileges(ediPrivileges));
                                long viewPrivileges = datas.longValueWithKey("board_viewer_privileges");
                                ownerCapMap.put("board_viewer_privileges", new BinderMemberPrivileges(viewPrivileges));
                                // "tags" holds a JSON object encoded as a string. Each key's value
                                // is read with optString, so a non-string value is stored as its
                                // string form, e.g. {"a":"x","b":2} becomes {a=x, b=2}.
                                String tags = datas.stringValueWithKey("tags");
                                if (!StringUtils.isEmpty(tags)) {
                                    try {
                                        Map<String, String> tagMap = new HashMap<String, String>();
                                        JSONObject tagJson = new JSONObject(tags);
                                        Iterator<String> iterator = tagJson.keys();
                                        while (iterator.hasNext()) {
                                            String key = iterator.next();
                                            String value = tagJson.optString(key);
                                            tagMap.put(key, value);
                                        }
                                        // An empty object such as "{}" leaves no "tags" entry, so
                                        // readers must handle its absence.
                                        if (!tagMap.isEmpty()) {
                                            ownerCapMap.put("tags", tagMap);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                        if (callback != null) {
                            callback.onCompleted(ownerCapMap);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.w(logTag, "fetchOwnerCap: no binder owner");
            if (callback != null) {
                // 404 is the code reported when no owner id is given.
                callback.onError(404, "No binder owner");
            }
        }
    }
}
