/*
 * Singleton codec between bytes and org.json objects, reached only through getInstance because the
 * constructor is private. encode and decode delegate to encodeJson and decodeJson, which return
 * null instead of throwing. decodeResult also copies the sign and ret fields into an ApiResult.
 */
package com.melnodex.oldboy.codec;

import com.melnodex.base.util.JsonUtil;
import com.melnodex.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCodec implements Codec<JSONObject> {
    private static JsonCodec instance = new JsonCodec();

    @Override
    public byte[] encode(JSONObject item) {
        return encodeJson(item);
    }

    @Override
    public JSONObject decode(byte[] data) {
        return decodeJson(data);
    }

    /** 返回JSON类型的解码结果 */
    @Override
    public ApiResult<JSONObject> decodeResult(byte[] bytes) {
        ApiResult<JSONObject> result = null;

        // Bytes are decoded with the platform default charset; if the text is empty the method
        // returns null.
        String rawJson = new String(bytes);
        if (!StringUtils.isEmpty(rawJson)) {
            result = new ApiResult<JSONObject>();

            JSONObject data;
            try {
                data = new JSONObject(rawJson);
                result.data = data;
                result.sign = JsonUtil.getString(data, "sign", "");
                // ret falls back to 200 when the field is absent.
                result.ret = JsonUtil.getInt(data, "ret", 200);
            } catch (JSONException e) {
                // Unparseable text still yields a result, with null data and sign and ret left at
                // 0.
                result.sign = null;
            }
        }

        return result;
    }

    public JSONObject decodeJson(byte[] data) {
        JSONObject json = null;

        String rawJson = new String(data);
        if (!StringUtils.isEmpty(rawJson)) {
            try {
                json = new JSONObject(rawJson);
            } catch (Exception e) {

            }
        }
        return json;
    }

    public byte[] encodeJson(JSONObject json) {
        byte[] data = null;
        if (json != null) {
            try {
                data = json.toString().getBytes();
            } catch (OutOfMemoryError e) {
            }
        }
        return data;
    }

    public static JsonCodec getInstance() {
        return instance;
    }

    private JsonCodec() {
    }

}
