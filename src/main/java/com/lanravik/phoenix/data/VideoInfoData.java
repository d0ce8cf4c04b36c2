/*
 * Holds a video's name, link, remark and poster, and resolves the poster into a loadable URL.
 */
package com.lanravik.phoenix.data;

import com.lanravik.phoenix.misc.Constants;
import com.lanravik.phoenix.proxy.ProxyServer;
import com.lanravik.phoenix.utils.Util;

import java.io.Serializable;

public class VideoInfoData implements Serializable {
    public String name;
    public String url;
    public String remark;
    private String poster;

    /**
     * A poster that starts with IMAGE_URL_PREFIX has that prefix replaced by the local proxy's
     * /parse address on PARSE_HOST and the proxy's current port. A root-relative poster starting
     * with "/" is resolved against baseUrl. Any other value, including null, is returned
     * unchanged.
     */
    public String getPoster(String baseUrl) {
        if(poster != null){
            if(poster.startsWith(Constants.Url.IMAGE_URL_PREFIX)){
                return poster.replace(Constants.Url.IMAGE_URL_PREFIX,
                        "http://" + Constants.PARSE_HOST + ":" + ProxyServer.INSTANCE.getPort() + "/parse");
            }else if(poster.startsWith("/")){
                return Util.getFullVersionURL(poster, baseUrl);
            }
        }
        return poster;
    }
}
