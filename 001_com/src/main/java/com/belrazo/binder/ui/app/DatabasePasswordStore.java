/*
 * Stores secret strings, such as database passwords, per key name in the private SharedPreferences
 * file "isdk_lock", encrypted with AES/GCM. Each entry is saved as "a=<module id>,b=<Base64
 * IV>,c=<Base64 ciphertext>,". The constructor picks the module for new writes: the Android
 * keystore on API 23 and up, otherwise a key derived from the package name and key name. Reads and
 * removals pick the module from the stored id instead, so entries stay readable even if the write
 * module differs. A failed decryption deletes both the entry and its key.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.collection.ArrayMap;

import com.belrazo.isdk.core.MxBinderSDKDB;
import com.belrazo.util.Log;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DatabasePasswordStore implements MxBinderSDKDB {
    private static final String TAG = "b";

    private final Context context;
    /**
     * Holds one serialized entry per key name; the same key name is used as the keystore alias.
     */
    private final SharedPreferences preferences;
    /**
     * Used only for writes; never null, because the package-name module is the fallback.
     */
    private final CipherModule cipherModule;

    public DatabasePasswordStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("isdk_lock", Context.MODE_PRIVATE);

        CipherModule module = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                module = new KeyStoreCipherModule();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (module == null) {
            module = new ContextCipherModule(context);
        }
        cipherModule = module;
    }

    /**
     * Splits on ',' and then on '='; any piece without exactly one '=' is dropped, and null or
     * empty input gives an empty map. For "a=201,b=X,c=Y," split discards the trailing empty
     * piece, which leaves three entries.
     */
    private static Map parseMap(String value) {
        Map ret = new ArrayMap();
        if (!TextUtils.isEmpty(value)) {
            String[] values = value.split(",");
            if (values.length != 0) {
                for (String str : values) {
                    String[] val = str.split("=");
                    if (val.length == 2) ret.put(val[0], val[1]);
                }
            }
        }
        return ret;
    }

    /**
     * Appends each key=value pair followed by ',', so the output ends with a comma that parseMap
     * ignores; values are cast to String.
     */
    private static String serializeMap(Map data) {
        StringBuilder sb = new StringBuilder();
        for (Object key : data.keySet()) {
            sb.append(key).append("=").append((String) data.get(key)).append(",");
        }
        return sb.toString();
    }

    /**
     * Returns null for a null or unknown id, and for either keystore id below API 23; callers
     * treat null as undecryptable.
     */
    private CipherModule getCipherModule(String moduleId) {
        if ("101".equals(moduleId) || "100".equals(moduleId)) {
            try {
                return new ContextCipherModule(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (("201".equals(moduleId) || "200".equals(moduleId))
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return new KeyStoreCipherModule();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String encodeBase64(byte[] data) {
        // Omitting padding and line wrapping keeps '=' and line breaks out of the encoded text, so
        // the text survives parseMap's split on '='.
        return Base64.encodeToString(data, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * Returns the decrypted string, or "" on any failure; do-while(false) lets each check break
     * straight to the final log and return. The keystore module generates a fresh key when none
     * exists under the alias, so a lost key shows up as a decryption failure rather than as a null
     * key.
     */
    @Override
    public String GetDBPassFromKeyChain(String keyName) {
        String ret = "";
        do {
            if (TextUtils.isEmpty(keyName)) {
                Log.d(TAG, "get cipher(alias={}) failed: empty key.", keyName);
                break;
            }
            String cipherData = preferences.getString(keyName, null);
            if (TextUtils.isEmpty(cipherData)) {
                Log.d(TAG, "get cipher(alias={}) failed: no cipher stored.", keyName);
                break;
            }
            Map cipherMap = parseMap(cipherData);
            CipherModule module = getCipherModule((String) cipherMap.get("a"));
            if (module == null) {
                Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", keyName);
                break;
            }
            String cipherIv = (String) cipherMap.get("b");
            if (TextUtils.isEmpty(cipherIv)) {
                Log.d(TAG, "get cipher(alias={}) failed: empty iv stored.", keyName);
                break;
            }
            String cipherValue = (String) cipherMap.get("c");
            if (TextUtils.isEmpty(cipherValue)) {
                Log.d(TAG, "get cipher(alias={}) failed: empty value stored.", keyName);
                break;
            }
            SecretKey secretKey = module.getSecretKey(keyName);
            if (secretKey == null) {
                Log.d(TAG, "get cipher(alias={}) failed: empty secret key.", keyName);
                break;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // 128 is the GCM authentication tag length in bits; a mismatched key, IV or tag
                // makes doFinal throw.
                GCMParameterSpec spec = new GCMParameterSpec(128, decodeBase64(cipherIv));
                cipher.init(Cipher.DECRYPT_MODE, secretKey, spec);
                ret = new String(cipher.doFinal(decodeBase64(cipherValue)), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                // An entry that can never decrypt is deleted, so the next read finds nothing
                // stored.
                RemoveDBPassFromKeyChain(keyName);
            }
        } while (false);
        Log.d(TAG, "GetDBPassFromKeyChain(alias={}): {}", keyName, !TextUtils.isEmpty(ret));
        return ret;
    }

    /**
     * Encrypts with the module chosen at construction, records that module's id under "a", and
     * overwrites any earlier entry for the key name. An empty value is refused. Because apply()
     * writes asynchronously, true means the entry is in memory but not necessarily on disk yet.
     */
    @Override
    public boolean SetDBPassToKeyChain(String keyName, String keyValue) {
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(keyValue)) break;
            SecretKey secretKey = cipherModule.getSecretKey(keyName);
            if (secretKey == null) break;
            Map persistData = new ArrayMap();
            persistData.put("a", cipherModule.getModuleId());
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // Initialising without a parameter spec lets the cipher generate a random IV; it
                // is read back below and stored so decryption can rebuild it.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                persistData.put("b", encodeBase64(cipher.getIV()));
                persistData.put("c", encodeBase64(cipher.doFinal(keyValue.getBytes("UTF-8"))));
                preferences.edit().putString(keyName, serializeMap(persistData)).apply();
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (false);
        Log.d(TAG, "SetDBPassToKeyChain(alias={}): {}", keyName, ret);
        return ret;
    }

    /**
     * With nothing stored, the map is empty, no module is found, and false is returned without
     * touching preferences. Otherwise the preference is removed first, and the result reflects
     * only the key deletion.
     */
    @Override
    public boolean RemoveDBPassFromKeyChain(String keyName) {
        boolean ret = false;
        do {
            if (TextUtils.isEmpty(keyName)) {
                Log.d(TAG, "get cipher(alias={}) failed: empty key.", keyName);
                break;
            }
            String cipherData = preferences.getString(keyName, null);
            Map cipherMap = parseMap(cipherData);
            CipherModule module = getCipherModule((String) cipherMap.get("a"));
            if (module == null) {
                Log.d(TAG, "get cipher(alias={}) failed: no module to decryption.", keyName);
                break;
            }
            preferences.edit().remove(keyName).apply();
            ret = module.deleteKey(keyName);
        } while (false);
        Log.d(TAG, "RemoveDBPassFromKeyChain(alias={}): {}", keyName, ret);
        return ret;
    }


    /**
     * Supplies the AES key for an alias and the id written under "a"; getCipherModule maps that id
     * back to a module.
     */
    private interface CipherModule {
        @Nullable
        SecretKey getSecretKey(String alias);

        boolean deleteKey(String alias);

        String getModuleId();
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private static class KeyStoreCipherModule implements CipherModule {
        private final KeyStore keyStore;

        /**
         * Throws if the AndroidKeyStore cannot be opened; both the outer constructor and
         * getCipherModule catch this.
         */
        KeyStoreCipherModule() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        }

        /**
         * Creates a keystore AES key restricted to GCM with no padding, usable for encryption and
         * decryption; returns null if generation fails.
         */
        private SecretKey generateKey(String alias) {
            SecretKey secretKey = null;
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
                        alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build();
                keyGenerator.init(spec);
                secretKey = keyGenerator.generateKey();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return secretKey;
        }

        @Override
        public SecretKey getSecretKey(String alias) {
            SecretKey secretKey = null;
            try {
                // Any error while reading the entry falls through to generating a new key under
                // the same alias.
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null);
                if (secretKeyEntry != null) {
                    secretKey = secretKeyEntry.getSecretKey();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (secretKey == null) {
                // No stored key yet: create one under this alias.
                secretKey = generateKey(alias);
            }
            return secretKey;
        }

        @Override
        public boolean deleteKey(String alias) {
            try {
                keyStore.deleteEntry(alias);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public String getModuleId() {
            return "201";
        }
    }

    /**
     * Derives the key on demand, so nothing is stored and the same package and key name always
     * give the same key.
     */
    private static class ContextCipherModule implements CipherModule {
        private final String packageName;

        ContextCipherModule(Context context) {
            packageName = context.getPackageName();
        }

        @Override
        public SecretKey getSecretKey(String alias) {
            // Doubles the string until it has at least 16 characters, then keeps the first 16 for
            // a 128-bit key. For package "com.x" and alias "k", "com.xk" grows to 12 and then 24
            // characters and is cut to "com.xkcom.xkcom."; with ASCII names those 16 characters
            // are 16 bytes.
            String secretKey = packageName + alias;
            while (secretKey.length() < 16) {
                secretKey += secretKey;
            }
            secretKey = secretKey.substring(0, 16);
            return new SecretKeySpec(secretKey.getBytes(), KeyProperties.KEY_ALGORITHM_AES);
        }

        /**
         * Nothing is kept that needs deleting, so this always reports success.
         */
        @Override
        public boolean deleteKey(String alias) {
            return true;
        }

        @Override
        public String getModuleId() {
            return "101";
        }
    }
}
