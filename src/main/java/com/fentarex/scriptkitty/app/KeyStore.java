/*
 * Creates and reads the device's SSH key pair. generateLocalKey makes a 2048-bit RSA pair. It
 * writes the private key as PEM under the app's internal files directory and the public key as a
 * one-line OpenSSH entry on external storage. getPublicKeyString reads that line back. Both path
 * getters return null when their base directory is not writable, and the callers here turn null
 * into FileNotFoundException.
 */
package com.fentarex.scriptkitty.app;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;

import com.ormy.Application;

import net.schmizz.sshj.common.Base64;

import org.bouncycastle.openssl.PEMWriter;

public class KeyStore {

    /**
     * The private key is kept in the app's own files, where other apps can't read it.
     */
    public static File getLocalKey() {
        File keyStore = null;
        // Returns null when the internal files directory cannot be written; mkdirs creates the
        // folder if it is missing and leaves an existing one as it is.
        File filesDir = Application.dummyContext.getFilesDir();
        if (filesDir.canWrite()) {
            File appDir = new File(filesDir, "ScriptKitty");
            appDir.mkdirs();
            keyStore = new File(appDir, "id_rsa");
        }
        return keyStore;
    }

    public static File getLocalPublicKey() {
        File keyPub = null;
        // The public key sits on external storage in a folder of the same name, and the method
        // returns null when that storage cannot be written.
        File sdCard = Environment.getExternalStorageDirectory();
        if (sdCard.canWrite()) {
            File appDir = new File(sdCard, "ScriptKitty");
            appDir.mkdirs();
            keyPub = new File(appDir, "id_rsa.pub");
        }
        return keyPub;
    }

    public static void generateLocalKey() throws FileNotFoundException, IOException {
        try {
            File localKey = getLocalKey();
            File localPublicKey = getLocalPublicKey();
            // Both paths are checked before any key is generated, so a missing location stops the
            // method before either file is touched.
            if (localKey == null || localPublicKey == null) {
                throw new FileNotFoundException("The key files cannot be written");
            }
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            // F4 is the public exponent 65537.
            RSAKeyGenParameterSpec spec = new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4);
            keyGen.initialize(spec);
            KeyPair kp = keyGen.generateKeyPair();

            //save private key
            PEMWriter privateWr = new PEMWriter(new OutputStreamWriter(new FileOutputStream(localKey)));
            // PEMWriter given the whole KeyPair writes the pair's private key as a PEM block.
            privateWr.writeObject(kp);
            privateWr.close();

            //save public key
            BufferedWriter publicWr = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(localPublicKey)));
            // The line has the form "ssh-rsa <base64 blob> root@device", and its last word is the
            // key's comment field.
            publicWr.append("ssh-rsa").append(' ').append(Base64.encodeBytes(encode((RSAPublicKey)kp.getPublic()))).append(' ').append("root@device");
            publicWr.close();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
    }

    public static String getPublicKeyString() throws IOException {
        // A null path becomes FileNotFoundException, and a missing file makes FileInputStream
        // throw the same type.
        File f = getLocalPublicKey();
        if (f == null) {
            throw new FileNotFoundException("The public key file cannot be read");
        }
        int read;
        String res = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(f)));
        int size = 1024;
        char buff[] = new char[size];
        // Reads the file in chunks of up to 1024 chars and joins them; a read of 0 or -1 ends the
        // loop.
        while((read = reader.read(buff, 0, size)) > 0)
            res += new String(buff, 0, read);
        reader.close();
        return res;
    }

    /**
     * Builds the SSH public key blob: the string "ssh-rsa", then the exponent, then the modulus,
     * each with a length prefix. toByteArray gives big-endian two's complement, so a value whose
     * top bit is set gains a leading zero byte and reads as positive. Example: exponent 65537
     * becomes bytes 01 00 01, written as 00 00 00 03 01 00 01.
     */
    private static byte[] encode(RSAPublicKey key)throws IOException{
        ByteArrayOutputStream buf=new ByteArrayOutputStream();
        byte[] name="ssh-rsa".getBytes("US-ASCII");
        write(name, buf);
        write(key.getPublicExponent().toByteArray(), buf);
        write(key.getModulus().toByteArray(), buf);
        return buf.toByteArray();
    }

    private static void write(byte[] data, OutputStream s) throws IOException{
        // Writes the length as four big-endian bytes by shifting 24, 16, 8 and 0; a length of 7
        // becomes 00 00 00 07.
        for(int shift=24; shift>=0; shift-=8)
            s.write((data.length>>>shift)&0xFF);
        s.write(data);
    }
}
