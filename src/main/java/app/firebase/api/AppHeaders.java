/*
 * Builds gRPC request headers that identify the Android app and attaches them to a service stub.
 * buildHeaders reads the API key and package name from the FirebaseApp and adds a SHA-1 hash of
 * the package's first signing certificate when one can be computed. createChannel takes that
 * Metadata and a Channel and returns a ServiceStub whose calls all carry those headers. The two
 * are meant to be used in that order: build the headers once, then pass them in.
 */
package app.firebase.api;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.google.common.io.BaseEncoding;
import com.google.firebase.FirebaseApp;

import io.grpc.Channel;
import io.grpc.ClientInterceptors;
import io.grpc.Metadata;
import io.grpc.stub.MetadataUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import rpc.ServiceGrpc;

public class AppHeaders {

    private final FirebaseApp firebaseApp;

    public AppHeaders(FirebaseApp firebaseApp) {
        this.firebaseApp = firebaseApp;
    }

    /**
     * Returns the SHA-1 hash of the first signing certificate of the given package, or null.
     */
    public static String getCertificateHash(PackageManager pm, String packageName) {
        // Stays null when the package name is unknown, which makes the method fall through to
        // return null.
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            // Return null if this happens.
        }

        if (packageInfo != null) {
            Signature[] signatures = packageInfo.signatures;
            // A package without signatures yields null, so the caller simply leaves out the
            // certificate header.
            if (signatures == null || signatures.length == 0) {
                // Return null if this happens.
            } else {
                // Only the first certificate is hashed; any further signing certificates are
                // ignored.
                return packageInfo.signatures[0] == null ? null : sha1Hex(packageInfo.signatures[0]);
            }
        }
        return null;
    }

    private static String sha1Hex(Signature signature) {
        byte[] sig = signature.toByteArray();

        try {
            // If the runtime has no SHA1 digest, the exception is swallowed and null is returned,
            // again dropping only the certificate header.
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(sig);
            BaseEncoding baseEncoding = BaseEncoding.a().n();
            return baseEncoding.encode(digest);
        } catch (NoSuchAlgorithmException e) {
            // Return null if this happens.
        }
        return null;
    }

    public Metadata buildHeaders() {
        Metadata.Key<String> xApiHeaderKey =
                Metadata.Key.of("X-Goog-Api-Key", Metadata.ASCII_STRING_MARSHALLER);
        Metadata.Key<String> xAndroidPackageHeaderKey =
                Metadata.Key.of("X-Android-Package", Metadata.ASCII_STRING_MARSHALLER);

        Metadata.Key<String> xAndroidCertHeaderKey =
                Metadata.Key.of("X-Android-Cert", Metadata.ASCII_STRING_MARSHALLER);

        Metadata headers = new Metadata();
        String applicationId = firebaseApp.k().getPackageName();
        String apiKey = firebaseApp.n().b();

        headers.put(xApiHeaderKey, apiKey);
        headers.put(xAndroidPackageHeaderKey, applicationId);
        // The certificate is looked up with the app's own package name, so the hash is of this
        // app's signing certificate.
        String cert =
                getCertificateHash(firebaseApp.k().getPackageManager(), applicationId);
        // X-Android-Cert is optional; the key and package headers are always present.
        if (cert != null) {
            headers.put(xAndroidCertHeaderKey, cert);
        }
        return headers;
    }

    public ServiceGrpc.ServiceStub createChannel(Channel channel, Metadata headers) {
        // The interceptor adds the same Metadata to every call made through the returned stub.
        return ServiceGrpc.newStub(ClientInterceptors.intercept(channel, MetadataUtils.newAttachHeadersInterceptor(headers)));
    }
}
