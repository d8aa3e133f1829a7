/*
 * Builds a JSON feedback report from device details in the core configuration plus the caller's
 * category, subject and text. It wraps the report as a form-style string and sends it as a core
 * event. The result is false when building the JSON fails; otherwise it is whatever the event
 * sender returns.
 */
package com.im.stealthtalk.api.controls.feedback_control

import com.im.stealthtalk.api.types.eLog
import com.im.stealthtalk.eCore
import com.im.stealthtalk.jni.events.feedback.eJNIEventFeedbackSend

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class eFeedbackControl {
    private val JSON_FIELD_ID: String = "id";
    private val JSON_FIELD_MODEL: String = "model";
    private val JSON_FIELD_OS: String = "os";
    private val JSON_FIELD_SCREEN: String = "screen";
    private val JSON_FIELD_VERSION: String = "version";
    private val JSON_FIELD_EDITION: String = "edition";
    private val JSON_FIELD_CATEGORY: String = "category";
    private val JSON_FIELD_SUBJECT: String = "subject";
    private val JSON_FIELD_MESSAGE: String = "message";

    private val POST_DATA_KEY_NAME: String = "data";

    enum class eFeedbackCategory { FEEDBACK_CATEGORY_BUG, FEEDBACK_CATEGORY_IDEA, FEEDBACK_CATEGORY_QUESTION }
    private val TAG: String = "eFeedbackControl";

    fun Send(_category: Int, _subject: String, _text: String): Boolean {
        val json: JSONObject = JSONObject();
        try {
            json.put(JSON_FIELD_MODEL, eCore.Get().Config().deviceModel);
            json.put(JSON_FIELD_OS, eCore.Get().Config().deviceOSVersion);
            // Width and height are truncated to whole numbers, e.g. 1080.0 and 1920.0 give
            // "1080x1920".
            json.put(JSON_FIELD_SCREEN, String.format(Locale.getDefault(), "%dx%d",
                                                eCore.Get().Config().screenWidth.toInt(),
                                                eCore.Get().Config().screenHeight.toInt()));
            json.put(JSON_FIELD_VERSION, eCore.Get().Config().appVersionNumber);
            json.put(JSON_FIELD_EDITION, "TestFlight");
            // The category is stored as the raw integer passed in.
            json.put(JSON_FIELD_CATEGORY, _category);
            json.put(JSON_FIELD_SUBJECT, _subject);
            json.put(JSON_FIELD_MESSAGE, _text);

        } catch (e: JSONException) {
            eLog.ERROR(TAG, e.localizedMessage);
            return false;
        }
        // Produces a body such as data={"model":...}; the JSON text is inserted unchanged.
        val postData: String = String.format("%s=%s", POST_DATA_KEY_NAME, json.toString());
        return eCore.EventSend(eJNIEventFeedbackSend(postData));
    }
}
