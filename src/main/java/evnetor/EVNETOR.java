/*
 * Cordova plugin exposing three actions: two start an activity for result with request codes 8 and
 * 12, and a third converts a path sent from JavaScript and returns it Base64-encoded without line
 * wraps. Each execute call stores its callback in a field that onActivityResult later answers, so
 * activity results go to the latest call.
 */
package evnetor;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import evnetor.checkauto.camera.com.DocumentSnapper;
import evnetor.checkauto.camera.com.ScanWorkPermit;
import evnetor.checkauto.camera.com.utill.FileUtil;
import evnetor.encode_base64.Base64Encoder;
import evnetor.encode_base64.TextConverter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import strings.StringTable;

public class EVNETOR extends CordovaPlugin {
    private int scanMode = 13; //选择需要扫描的模式
    /**
     * Overwritten by every execute call, even one that returns false, so an earlier pending
     * activity call loses its callback.
     */
    CallbackContext callbackContext;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        this.callbackContext = callbackContext;
        // optString does not throw when args is empty, unlike the getString used in the third
        // branch.
        String scanType = args.optString(0);
        Log.d(StringTable.get(4015), StringTable.get(4016) + scanType);
        if (action.equals(StringTable.get(4017))) {
            Intent intent = new Intent(cordova.getActivity(), DocumentSnapper.class);
            intent.putExtra(StringTable.get(4018), scanMode);
            intent.putExtra(StringTable.get(4019),0);
            intent.putExtra(StringTable.get(4020),scanType);
            // Returns true without answering; the call stays pending until onActivityResult sees
            // request code 8.
            this.cordova.startActivityForResult(this, intent, 8);
            return true;
        }

        if(action.equals(StringTable.get(4021))){
            Intent intent = new Intent(cordova.getActivity(), ScanWorkPermit.class);
            this.cordova.startActivityForResult(this, intent, 12);
            return true;
        }

        if (action.equals(StringTable.get(4022))) {
            // Guards getString, which would throw JSONException on an empty array; the empty case
            // is reported as an error instead.
            if (args.length() > 0) {
                String filePath = args.getString(0);
                String base64String = Base64Encoder.encodeToString(TextConverter.convert(filePath), Base64.NO_WRAP);

                callbackContext.success(base64String);
                // Cleanup runs only after success has already been sent.
                FileUtil.cleanUp(filePath);
            } else {
                callbackContext.error(StringTable.get(4023));
            }
            return true;
        }

        // False tells Cordova the action is not handled.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {//单证识别返回
            JSONObject jsonObject = new JSONObject();

            // Any exception from reading the extra, encoding or putting the JSON value is caught
            // and sent as an error with its toString text.
            try {
                String filePath = intent.getStringExtra(StringTable.get(4024));
                String base64String = this.encodeBase64(filePath);
                jsonObject.put(StringTable.get(4025), base64String);
                callbackContext.success(jsonObject);
                FileUtil.cleanUp(filePath);
            } catch (Exception ex) {
                ex.printStackTrace();
                callbackContext.error(ex.toString());
            }

        } else if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Unlike the code 8 branch, the file is not passed to FileUtil.cleanUp here.
                String filePath = intent.getStringExtra(StringTable.get(4026));
                String base64String = this.encodeBase64(filePath);

                jsonObject.put(StringTable.get(4027), base64String);
                callbackContext.success(jsonObject);
            } catch (Exception ex) {
                ex.printStackTrace();
                callbackContext.error(ex.toString());
            }

        } else if (requestCode == 8 || requestCode == 12) {
            // Non-OK results for either code, such as RESULT_CANCELED (0), send the result code
            // itself as the error; other request codes are ignored.
            callbackContext.error(resultCode);
        }
    }

    private String encodeBase64(String filePath) {
        return Base64Encoder.encodeToString(TextConverter.convert(filePath), Base64.NO_WRAP);
    }
}
