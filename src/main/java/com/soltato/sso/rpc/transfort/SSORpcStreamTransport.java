/*
 * Runs the request and response exchange over a pair of streams, while subclasses supply the input
 * stream, how the request gets written, and closing. sendRequest gets the input stream, builds a
 * writer that serializes the request into text bytes (wrapped in gzip when the configuration asks
 * for it), lets the subclass write it, unzips the response when configured, and parses it with
 * RpcUtil before closing.
 */
package com.soltato.sso.rpc.transfort;

import com.soltato.sso.common.ErrCode;
import com.soltato.sso.log.Logger;
import com.soltato.sso.log.LoggerFactory;
import com.soltato.sso.rpc.RpcContentHandler;
import com.soltato.sso.rpc.RpcUtil;
import com.soltato.sso.rpc.SSORpcClient;
import com.soltato.sso.rpc.SSORpcConfig;
import com.soltato.sso.rpc.SSORpcException;
import com.soltato.sso.rpc.SSORpcRequest;
import com.soltato.sso.rpc.serializer.SSORpcWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public abstract class SSORpcStreamTransport extends SSORpcTransportImpl {
    /**
     * Writers receive their output stream from the subclass, so serialization does not depend on
     * where the stream comes from.
     */
    protected interface ReqWriter { void write(OutputStream pStream) throws SSORpcException, IOException; };
    private static final Logger logger = LoggerFactory.getInstance().getLogger(SSORpcStreamTransport.class);

    protected class ReqWriterImpl implements ReqWriter {
        private final SSORpcRequest request;

        protected ReqWriterImpl(SSORpcRequest pRequest) {
            request = pRequest;
        }
        public void write(OutputStream pStream) throws SSORpcException, IOException {
            SSORpcConfig config = request.getConfig();
            
            RpcContentHandler h = new RpcContentHandler(config);
            SSORpcWriter xw = new SSORpcWriter(config, h, getClient().getTypeFactory());
            xw.write(request);

			// getBytes uses the platform default charset, so both ends need matching encodings for
			// non-ASCII text.
			pStream.write(h.toString().getBytes());			
			
			if(logger.isDebugEnabled())
				logger.debug("REQUEST: "+h.toString());
        }
    }
    
    protected class GzipReqWriter implements ReqWriter {
        private final ReqWriter reqWriter;

        protected GzipReqWriter(ReqWriter pReqWriter) {
            reqWriter = pReqWriter;
        }
        
        public void write(OutputStream pStream) throws SSORpcException, IOException {
            try {
                // finish writes the gzip trailer without closing the underlying stream, so the
                // socket stays open for reading the response.
                GZIPOutputStream gStream = new GZIPOutputStream(pStream);
                reqWriter.write(gStream);
                gStream.finish();
            } catch (IOException e) {
                throw new SSORpcException("Failed to write request: "
                		+ e.getMessage(), e);
            }
        }
    }

    protected SSORpcStreamTransport(SSORpcClient pClient) {
        super(pClient);
    }
    
    /**
     * Both directions follow the same flag, and a subclass can override either method to compress
     * only one side.
     */
    protected boolean isResponseGzipCompressed(SSORpcConfig pConfig) {
        return pConfig.isGzipCompressing();
    }
    protected boolean isCompressingRequest(SSORpcConfig pConfig) {
        return pConfig.isGzipCompressing();
    }
    
    protected ReqWriter newReqWriter(SSORpcRequest pRequest) throws SSORpcException, IOException {
        ReqWriter reqWriter = new ReqWriterImpl(pRequest);
        if (isCompressingRequest(pRequest.getConfig())) {
            reqWriter = new GzipReqWriter(reqWriter);
        }
        return reqWriter;
    }

  public Object sendRequest(SSORpcRequest pRequest) 
      throws SSORpcException {
    SSORpcConfig config = pRequest.getConfig();           
    boolean closed = false;
    try {
      // The input stream is taken before the request is written, so the socket subclass must
      // already have opened its socket.
      InputStream istream = getInputStream();
      ReqWriter reqWriter = newReqWriter(pRequest);
      writeRequest(reqWriter);
      if (isResponseGzipCompressed(config)) {
        // The GZIPInputStream constructor reads the gzip header at once, so this call blocks until
        // the server starts replying.
        istream = new GZIPInputStream(istream);
      }
      Object result = readResponse(config, istream);
      // closed is set before close(), so a failing close is not repeated in finally, and its
      // IOException still becomes a receive error.
      closed = true;
      close();
      return result;
    } catch (IOException e) {
      throw new SSORpcException(ErrCode.ERR_API_SOCKET_RECEIVE,
                                    "Failed to read servers response: "
                                    + e.getMessage(), e);
    } finally {
      // On every failure path the stream is closed quietly, so the original exception is the one
      // reported.
      if (!closed) {
        try {
          close();
        } catch (Throwable ignore) {
        }
      }
    }
  }
  
  protected Object readResponse(SSORpcConfig pConfig, InputStream pStream) 
      throws SSORpcException, IOException {
    return RpcUtil.readResponse(pConfig, pStream);
  }
  
    protected abstract InputStream getInputStream() throws IOException;

    protected abstract void close() throws IOException;

    protected abstract void writeRequest(ReqWriter pWriter) 
	     throws SSORpcException, IOException;
}
