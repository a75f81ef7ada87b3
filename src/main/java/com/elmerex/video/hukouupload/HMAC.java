package com.elmerex.video.hukouupload;

import java.io.UnsupportedEncodingException;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class HMAC {
	// HmacMD5 of data, keyed with key; null on failure
	public static byte[] hmacMd5(byte[] data, String key) {   
	    byte[] result = null;   
	    try {   
	        //generate a  key for it use the key data and algorithm
	    	SecretKey secretKey = new SecretKeySpec(key.getBytes(),"HmacMD5");
	    	Mac mac = Mac.getInstance(secretKey.getAlgorithm());
	        mac.init(secretKey);

	        result = mac.doFinal(data);   
	    } catch (Exception ex) {   
	        ex.printStackTrace();
	    }
	    return result;
	} 


	public static String hmacMd5Hex(String str,String key) {   
	    if(str!=null && !"".equals(str)){   
			try {
				byte[] mac = hmacMd5(str.getBytes("UTF-8"),key);
				return mac == null ? null : bytesToHex(mac);
			} catch (UnsupportedEncodingException e) {
				throw sneakyThrow(e);
			}
	    }else{   
	        return null;   
	    }   
	}


	private static String byteToHex(byte b) {   
	int i = b;   
	if (i < 0)   
	i = i + 256;   
	int o1 = i / 16;   
	int o2 = i % 16;   
	            return hexDigits[o1] + hexDigits[o2];   
	        }   

	        private static final String[] hexDigits = { "0", "1", "2", "3", "4",   
	"5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };   



	//convert the byte to the string with hex
	private static String bytesToHex(byte[] btyes) {   
	      StringBuffer md5str = new StringBuffer();   
	      //把数组每一字节换成16进制连成md5字符串
	      for (int i = 0; i < btyes.length; i++) {
	          md5str.append(byteToHex(btyes[i]));   
	      }
	      return md5str.toString();    
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
