/*
 * Decrypts AES/CBC data with PKCS7 padding through the "BC" security provider, taking the key and
 * initialisation vector either as raw bytes or as strings. Both overloads build the cipher,
 * initialise it for decryption and run it in one doFinal call. Every checked crypto failure is
 * printed and turned into a null return, so callers must treat null as "could not decrypt".
 */
package cn.mivetro.mysport.module.ble;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {  
  
    /**
     * AES keys must be 16, 24 or 32 bytes and the CBC IV 16 bytes; other lengths fail at init and
     * give null. A wrong key or a truncated input usually shows up as BadPaddingException or
     * IllegalBlockSizeException, which also give null.
     */
    public static byte[] decrypt(byte[] input, byte[] key, byte[] iv) {  
     try{ 
    	 Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");           
         SecretKeySpec keyspec = new SecretKeySpec(key, "AES");  
         IvParameterSpec ivspec = new IvParameterSpec(iv);// CBC模式的初始向量  
         cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);  
        
         byte[] result = cipher.doFinal(input);
         return result;
     }catch(NoSuchAlgorithmException e){  
            e.printStackTrace();  
        }catch(NoSuchPaddingException e2){  
            e2.printStackTrace();  
        }catch(InvalidKeyException e3){  
            e3.printStackTrace();  
        }catch(IllegalBlockSizeException e4){  
        	 e4.printStackTrace();
       }catch(BadPaddingException e5){  
        	 e5.printStackTrace();
       }catch (InvalidAlgorithmParameterException e6) {
	        e6.printStackTrace();
	    }catch (NoSuchProviderException e7) {
	    	e7.printStackTrace();
		}
         return null;
    }  
      
    /**
     * The key and IV strings are turned into bytes with the platform default charset, so a
     * 16-character ASCII string gives a 16-byte AES-128 key. Non-ASCII characters can change the
     * byte length and make init fail, which returns null.
     */
    public static byte[] decrypt(byte[] input, String key, String iv) {  
    	try{ 
   	    	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");           
            SecretKeySpec keyspec = new SecretKeySpec(key.getBytes(), "AES");  
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());// CBC模式的初始向量  
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);  
            
            byte[] result = cipher.doFinal(input);
            return result;
            
        }catch(NoSuchAlgorithmException e){  
            e.printStackTrace();  
        }catch(NoSuchPaddingException e2){  
            e2.printStackTrace();  
        }catch(InvalidKeyException e3){  
            e3.printStackTrace();  
        }catch(IllegalBlockSizeException e4){  
        	 e4.printStackTrace();
       }catch(BadPaddingException e5){  
        	 e5.printStackTrace();
       }catch (InvalidAlgorithmParameterException e6) {
	        e6.printStackTrace();
	    }catch (NoSuchProviderException e7) {
	    	e7.printStackTrace();
		}
        return null;
    }
}
