/*
 * Builds request authentication data from session values in Constants. The signature is an MD5
 * over a fixed prefix, epid, a timestamp from CommonUtils.getGMTChina, accesskey and accid.
 * getSingature renders it as a query-string fragment, and getSignJson renders it as JSON. getData
 * uses that JSON to derive an AES key, encrypts the payload with AESUtil and Base64-encodes the
 * sign, producing the pair that HttpUtilRetrofit posts. Each call takes a fresh timestamp, so
 * signatures differ from call to call.
 */
package com.pelvarel.kaidanbao.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelvarel.kaidanbao.base.Constants;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * token动态更新*
 */
public class SingatureUtil {

	/**
	 * Returns a fragment that starts with "&". If hashing throws, string concatenation renders the
	 * signature as "null".
	 */
	public static String getSingature(String type){
        String accesskey = Constants.accesskey;
        String qxpublic = Constants.qxpublic;
        String epid = Constants.epid;
        String accid = Constants.accid;
        String mlevelId = Constants.gLevelid;
        String accdate = Constants.accdate;
        // The username field is filled from Constants.epname.
        String secretkey = Constants.epname;
    		String timestamp = "";
      // 每一次都使用最新的timestamp
            timestamp= CommonUtils.getGMTChina();
			String signature_new = null;
			String signature_past= null;
			try {
				// The concatenation order here matches getSignJson, and changing either order
				// changes the digest.
				signature_past= "SIGN_SALT_PLACEHOLDER" + epid + timestamp
		                   + accesskey + accid;
				signature_new=	getSingatureMD5(signature_past);
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String signature_key = "&username=" + secretkey
		            + "&accdate=" + accdate
		            + "&mlevelid=" + mlevelId
		            + "&userid=" + epid
		            + "&maccid=" + accid
		            + "&timestamp=" + timestamp
			        + "&signature=" + signature_new
		            +"&qxpublic="+qxpublic+"&dev="+"aph";

        return signature_key;
    }
    /*******
     * MD5加密，返回大写十六进制字符串
     *******/
    public static String getSingatureMD5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException{
		MessageDigest md5 = MessageDigest.getInstance("MD5"); 
				md5.update(str.getBytes("utf-8")); 
				byte[] m = md5.digest(); // 加密
				return getString(m).toUpperCase();
    }
    /**
     * Masks each byte to 0..255 and pads it to two lowercase hex digits. For example, byte -1
     * gives 255 and then "ff", while byte 10 gives "0a", so the output is always twice the array
     * length.
     */
    public static String getString(byte[] b) { 
		StringBuffer sb = new StringBuffer(); 
		for (int i = 0; i < b.length; i++) { 
		int val = b[i] & 0xff; 
		if (val < 0x10) 
		sb.append("0"); 
		sb.append(Integer.toHexString(val)); 
		} 
		return sb.toString(); 

		}
	/*******
	 * data sign 加密数据
	 * type 0 sign仅含时间戳；其他 sign为签名json
	 *******/
    public static String[] getData(String json,int type){
			String[] result=null;
					String sign=null;

		if(type==0){
			String timestamp = CommonUtils.getGMTChina();
			sign = "{\"timestamp\":\""+timestamp+"\"}";
		}else{
			sign = getSignJson();
		}
			Log.v("info",json);
			Log.v("info",sign);
		if (TextUtils.isEmpty(json)||null==sign) {

			return null;

		}
 		try {
			// The key is the MD5 of a fixed prefix, then the sign trimmed, with spaces removed and
			// uppercased, then a fixed suffix. Both ends must normalise the sign text identically
			// to reach the same key.
			String aeskey = getSingatureMD5("AES_KEY_PREFIX_PLACEHOLDER" + sign.trim().replace(" ", "").toUpperCase()+"AES_KEY_SUFFIX_PLACEHOLDER");
			json= AESUtil.encode(json,aeskey);
			// sign.getBytes() uses the platform default charset, and Base64.DEFAULT wraps lines
			// and adds a trailing newline.
			sign= Base64.encodeToString(sign.getBytes(),Base64.DEFAULT);
 		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

			if(json!=null&&sign!=null){
			result=new String[]{json,sign};
			}
			return result;
    }
	/*******
	 * sign json数据
	 *******/
    public static String getSignJson(){
	     String accesskey = Constants.accesskey;
		     String epid = Constants.epid;
	     String accid = Constants.accid;
	     if (TextUtils.isEmpty(accid)) {
    		       accid = Constants.accid;
    	   }
	     String timestamp = CommonUtils.getGMTChina();
	     String signature_past= "SIGN_SALT_PLACEHOLDER" + epid + timestamp + accesskey + accid;
	    try {
			String signature_new= getSingatureMD5(signature_past);
			JSONObject jsonObject=new JSONObject();
			jsonObject.put("maccid",accid);
			jsonObject.put("userid", epid);
			jsonObject.put("timestamp", timestamp);
			jsonObject.put("signature", signature_new);
			jsonObject.put("author", "zhb_skydstore");
			return  jsonObject.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
    }


}
