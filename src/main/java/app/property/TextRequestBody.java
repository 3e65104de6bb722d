/*
 * Request body holding plain text, sent as UTF-8 bytes; the HttpConfig goes to the HttpRequest
 * base.
 */
package app.property;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class TextRequestBody extends HttpRequest {
    private final String text ;
    public TextRequestBody(String text ,HttpConfig config){
        super(config);
        this.text = text;
    }

    @Override
    public String getBodyContentType() {
        // Both body requests pass this on as their own getBodyContentType.
        return "text/plain; charset=UTF-8" ;
    }

    @Override
    public byte[] getBody(){
        // Null or empty text yields a null body, so the request carries no body.
        if (TextUtils.isEmpty(text)) return null ;
        try {
            return text.getBytes("UTF-8") ;
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            return null ;
        }
    }
}
