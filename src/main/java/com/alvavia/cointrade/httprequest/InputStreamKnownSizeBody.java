/*
 * Multipart stream part whose length is taken once from the stream's available() count, so the
 * enclosing entity can report a total size.
 */
package com.alvavia.cointrade.httprequest;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.entity.mime.content.InputStreamBody;

public class InputStreamKnownSizeBody extends InputStreamBody {  
	private int len;
    
    public InputStreamKnownSizeBody(InputStream in, String mimeType, String filename)  
    {  
        super(in, mimeType, filename);  
        try {  
            // If available() throws, len stays 0.
            len = in.available();  
        } catch (IOException e) {  
        	
        }  
    }  
  
    @Override  
    public long getContentLength()  
    {  
        return len;  
    }  
}
