/*
 * Parses one Set-Cookie style header value into public fields and formats a cookie back to text.
 * parse returns null instead of throwing when the text cannot form a cookie.
 */
package app.net.http;

import java.util.StringTokenizer;

class Cookie{

    public String name;
    public String value;
    public String comment;
    public String domain;
    public int maxAge = -1;
    public String path;
    public boolean secure = false;
    public int version = 0;

    /**
     * Splits the text on ';'. The first token must be name=value, and later tokens are attributes
     * matched without regard to case; unknown ones such as Expires are ignored. Keys are trimmed
     * but values are not, so "a= 1" keeps the value " 1".
     */
    public static Cookie parse(String text){
        Cookie cookie = new Cookie();

        StringTokenizer tokenizer = new StringTokenizer(text, ";");
        while(tokenizer.hasMoreElements()){
            String param = tokenizer.nextToken();
            String key;
            String val;

            int separatorIndex = param.indexOf('=');
            if(separatorIndex >= 0){
                key = param.substring(0, separatorIndex).trim();
                val = param.substring(separatorIndex + 1);
            }else{
                key = param.trim();
                val = null;
            }

            if(cookie.name == null){
                // A first token that is empty or is an attribute name leaves no cookie name, so
                // the whole text is rejected.
                if(key.length() == 0 || key.equalsIgnoreCase("Comment") ||
                   key.equalsIgnoreCase("Discard") || key.equalsIgnoreCase("Domain") ||
                   key.equalsIgnoreCase("Expires") || key.equalsIgnoreCase("Max-Age") ||
                   key.equalsIgnoreCase("Path") || key.equalsIgnoreCase("Secure") ||
                   key.equalsIgnoreCase("Version")){
                    return null;
                }
                if(val == null){
                    return null;
                }
                cookie.name = key;
                cookie.value = val;
            }else{
                if(key.equalsIgnoreCase("Comment")){
                    cookie.comment = val;
                }else if(key.equalsIgnoreCase("Domain")){
                    cookie.domain = val;
                }else if(key.equalsIgnoreCase("Max-Age")){
                    try{
                        // A bad Max-Age rejects the whole cookie, while a bad Version below is
                        // simply skipped.
                        cookie.maxAge = Integer.parseInt(val);
                    }catch(Exception ignored){
                        return null;
                    }
                }else if(key.equalsIgnoreCase("Path")){
                    cookie.path = val;
                }else if(key.equalsIgnoreCase("Secure")){
                    cookie.secure = true;
                }else if(key.equalsIgnoreCase("Version")){
                    try{
                        cookie.version = Integer.parseInt(val);
                    }catch(Exception ignored){
                    }
                }
            }
        }

        // Reached when the text holds no tokens at all, such as empty text, because the loop never
        // runs.
        if(cookie.name == null){
            return null;
        }
        return cookie;
    }

    /**
     * Path always appears, defaulting to "/", and HttpOnly is always appended. A maxAge of -1 and
     * a version of 0 count as unset and are left out, so name a with value 1 gives "a=1; Path=/;
     * HttpOnly".
     */
    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        buffer.append(name);
        buffer.append('=');
        buffer.append(value);
        if(comment != null){
            buffer.append("; Comment=");
            buffer.append(comment);
        }
        if(domain != null){
            buffer.append("; Domain=");
            buffer.append(domain);
        }
        if(maxAge != -1){
            buffer.append("; Max-Age=");
            buffer.append(maxAge);
        }
        buffer.append("; Path=");
        buffer.append(path != null ? path : "/");
        if(secure){
            buffer.append("; Secure");
        }
        if(version != 0){
            buffer.append("; Version=");
            buffer.append(version);
        }
        buffer.append("; HttpOnly");
        return buffer.toString();
    }
}
