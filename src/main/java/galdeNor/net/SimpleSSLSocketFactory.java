/*
 * Builds an SSL socket factory whose trust decisions come only from a JKS truststore loaded from a
 * URL, and passes every SSLSocket it creates through a filter that removes SSLv3 and SSLv2Hello
 * from the enabled protocols. The constructor sets up the SSLContext that every createSocket
 * overload and both cipher-suite queries delegate to, so it must finish before any of them is
 * called.
 */
package galdeNor.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashSet;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
* class SimpleSSLSocketFactory
*
* implements a socket factory for creating SSL sockets
* This might pick up another certificate keystore than the one used by the main app
**/
public class SimpleSSLSocketFactory extends SSLSocketFactory {
    /**
     * Set once in the constructor with trust managers only; each method below reaches the network
     * through this context's socket factory.
     */
    private SSLContext sslcontext;

    public SimpleSSLSocketFactory(URL truststoreurl,
				  String pwd) 
	throws KeyStoreException, 
	NoSuchAlgorithmException, 
	CertificateException, 
	IOException, 
	KeyManagementException {
	InputStream is = null;       
	KeyStore keystore;
	TrustManagerFactory tmfactory;

	// Failure to load or initialise the store, such as a wrong password or an unknown algorithm,
	// reaches the caller as the declared checked exception, and the finally block still closes the
	// stream.
	keystore = KeyStore.getInstance("jks");
	tmfactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	try {    
	    is = truststoreurl.openStream();
	    keystore.load(is,pwd.toCharArray());
	    tmfactory.init(keystore);
	    TrustManager[] trustmanagers = tmfactory.getTrustManagers();
	    sslcontext = SSLContext.getInstance("SSL");  
	    // The null key manager array means this side presents no certificate of its own; the null
	    // SecureRandom leaves the choice of randomness to the context.
	    sslcontext.init(null,trustmanagers,null);
	}
	finally {
	   if (is != null)
	       is.close();
	}
    }
    /**
     * Disable SSLv3 protocol for increased security.
     *
     * @param sslSocket A just created SSL socket.
     */
    private void disableSSLv3(SSLSocket sslSocket) {
	String[] protocols = sslSocket.getEnabledProtocols();
	// Rebuilds the enabled list without SSLv3 and SSLv2Hello, so {TLSv1.2, SSLv3, SSLv2Hello}
	// becomes {TLSv1.2}; the order of the new array follows the HashSet, not the original list.
	HashSet<String> set = new HashSet<String>();
	
	for(String s: protocols) {
	    if (s.equals("SSLv3") || s.equals("SSLv2Hello")) {
	    }
	    else
		set.add(s);
	}
	sslSocket.setEnabledProtocols(set.toArray(new String[0]));
    }
    @Override
    public Socket createSocket(Socket socket, String host,int port,boolean autoClose) 
	throws IOException {
        // Layers SSL over an already connected socket; autoClose decides whether closing the SSL
        // socket also closes the underlying one.
        Socket sslSocket = sslcontext.getSocketFactory().createSocket(socket,host,port,autoClose);
        // Only SSLSocket instances get the protocol filter; any other socket is returned as it
        // came.
        if (sslSocket instanceof SSLSocket) {
            disableSSLv3((SSLSocket) sslSocket);
        }
        return sslSocket;
    }
    @Override
    public Socket createSocket(InetAddress address,int port,InetAddress localAddress,int localPort)
	throws IOException {
        Socket sslSocket = sslcontext.getSocketFactory().createSocket(address,port,localAddress,localPort);
        if (sslSocket instanceof SSLSocket) {
            disableSSLv3((SSLSocket) sslSocket);
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket(InetAddress address,int port) 
	throws IOException {
        Socket sslSocket = sslcontext.getSocketFactory().createSocket(address,port);
        if (sslSocket instanceof SSLSocket) {
            disableSSLv3((SSLSocket) sslSocket);
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket(String host,int port,InetAddress localAddress,int localPort) 
	throws IOException {
        Socket sslSocket = sslcontext.getSocketFactory().createSocket(host,port,localAddress,localPort);
        if (sslSocket instanceof SSLSocket) {
            disableSSLv3((SSLSocket) sslSocket);
        }
        return sslSocket;
    }

    @Override
    public Socket createSocket(String host,int port) 
	throws IOException {
        Socket sslSocket = sslcontext.getSocketFactory().createSocket(host,port);
        if (sslSocket instanceof SSLSocket) {
            disableSSLv3((SSLSocket) sslSocket);
        }
        return sslSocket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        // Answered by the same context that creates the sockets, so the suites reported belong to
        // that context rather than to the platform's default factory.
        return sslcontext.getSocketFactory().getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return sslcontext.getSocketFactory().getSupportedCipherSuites();
    }
}
