/*
 * Serves a regular file encrypted on the fly as application/octet-stream. accept claims the
 * request only when the file exists and the settings line up: MIME off, encryption on, directory
 * index on and file compression off; it then saves context and file for serve. serve builds the
 * cipher from the configured algorithm and a password-based key from deriveKey, then writes the
 * plain header, any random IV, and the ciphertext. Crypto setup failures happen before anything is
 * written and become an error response, while I/O errors propagate.
 */
package app.http.serve;

import app.util.ServerUtils;
import app.logging.loader.LoggerFactory;
import app.server.http.ConfigLoader;
import app.server.http.Request;
import app.server.http.Response;
import app.server.http.ServerConfig.ServerConfigKey;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Encrypts static files on the fly and serves them in octet-stream based on
 * server configuration.
 */
public class EncryptedResponder implements RequestHandler {
  public ConfigLoader context;
  public File file;

  public EncryptedResponder() {
    LoggerFactory.getLogger(EncryptedResponder.class);
  }

  @Override
  public boolean accept(File root, Request request, ConfigLoader context) {
    File file = new File(root, request.path); // full path

    boolean isFile = file.isFile() && file.exists();
    // Each setting must match its exact string, so an unset MIME setting also rejects the request.
    boolean isMimeOff = "false".equals(context.getSetting(ServerConfigKey.MIME));
    boolean isEncOn = "true".equals(context.getSetting(ServerConfigKey.ENCRYPT));
    boolean isDirIndexOn = "true".equals(context.getSetting(ServerConfigKey.DIR_INDEX));
    boolean isGzipOn = "true".equals(context.getSetting(ServerConfigKey.FILE_COMPRESSION));
    boolean ok = isFile && isMimeOff && isEncOn && isDirIndexOn && !isGzipOn;

    if (ok) {
      this.context = context;
      this.file = file;
    }

    return ok;
  }

  @Override
  public Response serve(OutputStream out) throws IOException {
    Cipher cipher = null;
    try {
      cipher = Cipher.getInstance(context.getSetting(ServerConfigKey.ENCRYPT_ALGO));

      // Key derivation runs here, before any output, so a bad algorithm or key spec leaves the
      // connection untouched for the error response.
      cipher.init(Cipher.ENCRYPT_MODE, deriveKey(context.getSetting(ServerConfigKey.ENCRYPT_PASS)), new SecureRandom());

      CipherOutputStream encOut = new CipherOutputStream(out, cipher);

      BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
      byte[] data = new byte[3 * 1024];
      int count;

      // Set the mime type to force download
      writeOctetHeader(out);

      // A PBE cipher derives its vector from the password and salt; any other draws it at random,
      // so that vector goes first for the client to decrypt with
      if (cipher.getIV() != null && !cipher.getAlgorithm().toUpperCase().startsWith("PBE")) {
        // The IV goes out raw with no length prefix; the client must know its size from the
        // algorithm, e.g. 16 bytes for an AES block mode.
        out.write(cipher.getIV());
      }

      try {
        while ((count = in.read(data)) != -1) {
          encOut.write(data, 0, count);
        }

        encOut.flush();
      } finally {
        in.close();
      }
      // Closing the cipher stream emits the final padded block and closes out.
      encOut.close();
      out.close();
      return null;
    } catch (InvalidKeyException e) {
      e.printStackTrace();
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } catch (InvalidKeySpecException e) {
      e.printStackTrace();
    } catch (NoSuchPaddingException e) {
      e.printStackTrace();
    }
    return new Response(8, "text/plain", "Cannot encrypt file");
  }

  /**
   * Builds a PBEKeySpec from the password, the salt setting, the iteration count and the key
   * length in bits, then asks the configured key algorithm's factory for the key.
   */
  public final SecretKey deriveKey(String pwd) throws NoSuchAlgorithmException, InvalidKeySpecException {
    String alg = context.getSetting(ServerConfigKey.ENCRYPT_KEY_ALGO);
    SecretKeyFactory kf = SecretKeyFactory.getInstance(alg);

    String saltV = context.getSetting(ServerConfigKey.ENCRYPT_SALT);
    // An empty salt setting falls back to a fixed built-in salt.
    if (ServerUtils.isEmpty(saltV)) {
      saltV = "===============================================================";
    }

    // Iterations and key size come from settings, with 100 and 128 passed as defaults to
    // ServerUtils.parseInt; the salt bytes use the platform default charset.
    KeySpec ks = new PBEKeySpec(pwd.toCharArray(), saltV.getBytes(), ServerUtils.parseInt(
        context.getSetting(ServerConfigKey.ENCRYPT_ITERATIONS), 100), ServerUtils.parseInt(
        context.getSetting(ServerConfigKey.ENCRYPT_KEY_SIZE), 128));
    return kf.generateSecret(ks);
  }

  // Writes a HTTP header for file being downloaded in a stream
  public final void writeOctetHeader(OutputStream out) {
    // Octet-stream makes the client save the encrypted bytes instead of rendering them.
    PrintWriter pw = new PrintWriter(out);
    pw.print("HTTP/1.0 200 OK \r\n");
    pw.print("Content-Type: " + "application/octet-stream" + "\r\n");
    pw.print("\r\n");
    pw.flush();
  }
}
