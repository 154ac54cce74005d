/*
 * Builds the JSON messages sent back to a Unity game object and delivers them through
 * UnityPlayer.UnitySendMessage to its InvokeCallback method. Each send helper ends in
 * UnitySendMessage, which wraps a callbackId, a data string and an error string. The data always
 * carries a boolean status set by GetDataWithStatus. The error holds an errorCode/errorMessage
 * pair, a log record, or nothing. Exceptions are turned into codes by ExceptionToErrorCodeMap,
 * using the constants in BillingUtils.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary;

import android.os.RemoteException;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityHelper
{
    /**
     * Callers pass these as logLevel to GetJsonForLog, and they reach Unity as plain integers,
     * from 0 (trace) up to 4 (error).
     */
    static final int LOG_LEVEL_TRACE = 0;
    static final int LOG_LEVEL_DEBUG = 1;
    static final int LOG_LEVEL_INFO = 2;
    static final int LOG_LEVEL_WARN = 3;
    static final int LOG_LEVEL_ERROR = 4;

    // CALLBACK FUNCTIONS
    public static void UnitySendErrorMessage(String inGameObjectName, String inCallbackId, int errCode)
    {
        // Send an empty dictionary with the error
        UnitySendErrorMessage(inGameObjectName, inCallbackId, errCode, (Map<String,Object>)null);
    }

    public static void UnitySendErrorMessage(String inGameObjectName, String inCallbackId, int errCode, String errMsg)
    {
        // Send an empty dictionary with the error
        String jsonError = GetJsonForError(errCode, errMsg);
        // Passing null makes GetDataWithStatus create a fresh map, so data becomes just
        // {"status":false}.
        Map<String, Object> statusDictionary = GetDataWithStatus(false, null);
        JSONObject jsonData = new JSONObject(statusDictionary);
        UnitySendMessage(inGameObjectName, inCallbackId, jsonData.toString(), jsonError);
    }

    /**
     * Works like the String-message overload, except that the message is prefixed: diagnostics
     * "timeout" becomes errorMessage "Diagnostics=timeout".
     */
    public static void UnitySendErrorWithDiagnostics(String inGameObjectName, String inCallbackId, int errCode, String inDiagnostics)
    {
        // Send an empty dictionary with the error
        String errMsg = "Diagnostics=" + inDiagnostics;
        String jsonError = GetJsonForError(errCode, errMsg);
        Map<String, Object> statusDictionary = GetDataWithStatus(false, null);
        JSONObject jsonData = new JSONObject(statusDictionary);
        UnitySendMessage(inGameObjectName, inCallbackId, jsonData.toString(), jsonError);
    }

    /**
     * The three-argument overload reaches this one with null, because its cast to Map selects this
     * overload over the String one. The error message is empty.
     */
    public static void UnitySendErrorMessage(String inGameObjectName, String inCallbackId, int errCode, Map<String, Object> inData)
    {
        UnitySendErrorMessage(inGameObjectName, inCallbackId, errCode, "", inData);
    }

    public static void UnitySendErrorMessage(String inGameObjectName, String inCallbackId, int errCode, String errMsg, Map<String, Object> inData)
    {
        Map<String, Object> data = inData;
        if(null == inData)
        {
            data = new HashMap<>();
        }

        // The return value is ignored because GetDataWithStatus writes status into the map it is
        // given, so a caller's non-null inData map is changed in place.
        GetDataWithStatus(false, data);
        String jsonError = GetJsonForError(errCode, errMsg);
        JSONObject jsonObject = new JSONObject(data);
        UnitySendMessage(inGameObjectName, inCallbackId, jsonObject.toString(), jsonError);
    }

    public static void UnitySendNativeException(String inGameObjectName, String inCallbackId, Throwable t)
    {
        // Defaults the diagnostics to "none", so the error message ends in " Diagnostics=none".
        UnitySendNativeException(inGameObjectName, inCallbackId, t, "none");
    }

    public static void UnitySendNativeException(String inGameObjectName, String inCallbackId, Throwable t, String diagnostics)
    {
        String jsonError = GetJsonForException(t, diagnostics);
        Map<String, Object> data = GetDataWithStatus(false, null);
        JSONObject jsonObject = new JSONObject(data);
        UnitySendMessage(inGameObjectName, inCallbackId, jsonObject.toString(), jsonError);
    }

    public static void UnitySendSuccessMessage(String inGameObjectName, String inCallbackId, Map<String, Object> data)
    {
        Map<String, Object> successDictionary = data;
        if(null == successDictionary)
        {
            successDictionary = new HashMap<>();
        }
        // status true is added to the caller's own map when one is given, and it overwrites any
        // status key already there.
        Map<String, Object> statusDictionary = GetDataWithStatus(true, successDictionary);
        JSONObject jsonObject = new JSONObject(statusDictionary);

        UnitySendMessage(inGameObjectName, inCallbackId, jsonObject.toString(), "");

    }

    public static void UnitySendLogMessage(String inGameObjectName, String inCallbackId, String logTag, int logLevel, int logCode, String logMessage)
    {
        // Log messages reuse the callback envelope: data holds only {"status":true}, and the log
        // record travels in the error slot.
        Map<String, Object> statusDictionary = GetDataWithStatus(true, null);
        String jsonLogMsg = GetJsonForLog(logTag, logLevel, logCode, logMessage);
        JSONObject jsonObject = new JSONObject(statusDictionary);
        UnitySendMessage(inGameObjectName, inCallbackId,jsonObject.toString(), jsonLogMsg);
    }

    // HELPERS

    public static Map<String, Object> GetDataWithStatus(boolean status, Map<String,Object> inData)
    {
        Map<String, Object> statusDictionary = inData;
        if (statusDictionary == null)
        {
            statusDictionary = new HashMap<>();
        }
        // A key already named status is replaced, not duplicated.
        statusDictionary.put("status", status);
        return statusDictionary;
    }

    public static String GetJsonForException(Throwable t, String inDiagnostics)
    {
        // t must be non-null because getClass is called on it. A null message, or the null
        // canonical name of an anonymous class, is concatenated as the text null.
        String errorMsg = "exceptionName=" + t.getClass().getCanonicalName() + " exceptionMessage=" + t.getMessage() + " Stacktrace=" + Log.getStackTraceString(t) + " Diagnostics=" + inDiagnostics;
        int errorCode = ExceptionToErrorCodeMap(t);
        return GetJsonForError(errorCode, errorMsg);
    }

    public static String GetJsonForError(int errCode)
    {
        return GetJsonForError(errCode, "");
    }

    public static String GetJsonForLog(String logTag, int logLevel, int logCode, String logMessage)
    {
        Map<String, Object> map = new HashMap<>();
        map.put("logLevel", logLevel);
        map.put("logCode", logCode);
        map.put("logMessage", logMessage);
        map.put("logTag", logTag);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    public static String GetJsonForError(int errorCode, String errorMessage)
    {
        Map<String, Object>map = new HashMap<>();
        map.put("errorCode", errorCode);
        map.put("errorMessage", errorMessage);
        JSONObject jsonObject = new JSONObject(map);
        return jsonObject.toString();
    }

    /**
     * data and error are stored as strings, so the outer JSON holds them as quoted, escaped text
     * (data becomes the string {"status":true}) and the receiver must parse them a second time.
     */
    public static void UnitySendMessage(String inGameObjectName, String callbackId, String dataJsonString, String jsonString) {
        Map<String, Object> map = new HashMap<>();
        map.put("callbackId", callbackId);
        map.put("data", dataJsonString);
        map.put("error", jsonString);

        JSONObject jsonObject = new JSONObject(map);
        // The target game object must define a method named InvokeCallback that takes one string.
        UnityPlayer.UnitySendMessage(inGameObjectName, "InvokeCallback", jsonObject.toString());
    }

    public static int ExceptionToErrorCodeMap(Throwable t)
    {
        // The checks run in order and fall back to UNEXPECTED_EXCEPTION. An IllegalStateException
        // yields 10000 and a JSONException yields 10002; subclasses match through instanceof.
        int errorCode = BillingUtils.UNEXPECTED_EXCEPTION;
        if (t instanceof JSONException)
        {
            errorCode = BillingUtils.JSON_EXCEPTION;
        }
        else if (t instanceof RemoteException) {
            errorCode = BillingUtils.REMOTE_EXCEPTION;
        }
        return errorCode;
    }
}
