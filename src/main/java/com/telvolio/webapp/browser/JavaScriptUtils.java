/*
 * Builds javascript: URL scripts that scan the page DOM and call back into page-facing native
 * objects named local_telvolio_obj and webToNavite. Most scripts are fixed strings;
 * geneciCallbackFunction and getDescription assemble theirs on demand. injectJSFile reads a file
 * and sends it through postJsInWebView, which picks the local or X5 browser by
 * AppUtils.isLocalWebview.
 */
package com.telvolio.webapp.browser;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.telvolio.webapp.browser.local.LocalBrowser;
import com.telvolio.webapp.browser.x5.X5Browser;
import com.telvolio.webapp.utils.AppUtils;

public class JavaScriptUtils {
    /**
     * Pauses every video as soon as it starts playing, and passes its source and the page title to
     * local_telvolio_obj.openVideo.
     */
    public static String videoJS = "javascript:(!function(){var videoTags = document.getElementsByTagName('video');console.log('video lenght::::'+videoTags.length); for( var i = 0; i < videoTags.length; i++ ){videoTags[i].onplay=function(){this.autoplay=false;this.pause();window.local_telvolio_obj.openVideo(this.currentSrc,document.title);};}}())";
    // 点击图片
    public static final String imageClick = "javascript:(function () {var objs = document.getElementsByTagName('img');for (var i = 0; i < objs.length; i++) {var className = objs[i].getAttribute('class');if (className !=null && className.indexOf('bslImgClick')>=0){objs[i].onclick=function(){ window.local_telvolio_obj.openImage(this.src);}} }})()";

    /**
     * Shows the page's global BSL value in an alert; if the page defines no BSL, the reference
     * throws and no alert appears.
     */
    public static final String isBSL = "javascript:(!function(){alert(BSL)}())";

    // 打印页面的 jQuery 版本
    public static final String isJQuery = "javascript:(!function(){       if (typeof jQuery != 'undefined') {        console.log($.fn.jquery);       }   }())";

    /**
     * Unlike imageClick, this reports each image with a bslImgClick class to readImageUrl right
     * away instead of on click. The javascript: inside the loop parses as a JS label and does
     * nothing.
     */
    public static final String showImage = " javascript:(function () {" +
            "            var objs = document.getElementsByTagName('img');" +
            "            for (var i = 0; i < objs.length; i++) {" +
            "                var className = objs[i].getAttribute('class');" +
            "                if (className !=null && className.indexOf('bslImgClick')>=0){" +
            "                    javascript: local_telvolio_obj.readImageUrl(objs[i].src);" +
            "                }" +
            "            }" +
            "        })()";
//隐藏 z-index 大于 999 的 div
    public static String divJs="javascript:function hideDiv(){" +
            "var allDivElement=document.getElementsByTagName('DIV');" +
            "for(var i=0;i<allDivElement.length;i++){" +
            "if(allDivElement[i].style.zIndex>999){" +
            "allDivElement[i].style.display='none';" +
            "}" + "}}" + "hideDiv()";



    /**
     * 分享
     */
    public static final String innerHtmlShare="javascript:(!function(){var imageUrlClass = " +
            "document.getElementsByClassName('BSLimg')[0];var titleClass = document.getElementsByClassName('BSLTitle')[0];" +
            "var contentClass = document.getElementsByClassName('BSLContent')[0];if(imageUrlClass != undefined && titleClass != undefined && contentClass != undefined){   " +
            "javascript:window.webToNavite.onWebShareInfo(titleClass.innerHTML,contentClass.innerHTML,imageUrlClass.src);   }else{javascript:window.webToNavite.onWebShareInfo('','','')}}())";

    /**
     * 注入js到webView中
     */
    public static void injectJSFile(Context context, ViewGroup webView, String path){
        //以 base64 内容写入 script 标签
        String url = "javascript:" +
                "(function() {" +
                "var parent = document.getElementsByTagName('head').item(0);" +
                "var script = document.createElement('script');" +
                "script.type = 'text/javascript';" +
                "script.innerHTML = window.atob('" + AppUtils.readBase64(context, path) + "');" +
                "parent.appendChild(script)" +
                "})()";


        // The page decodes the base64 file content with window.atob and appends it as a script tag
        // in head, which runs it when attached.
        postJsInWebView(context, webView, url);
    }

    /**
     * 执行js回调方法
     */
    public static String geneciCallbackFunction(String callbackName, String... params){
        String function;

        // A null or empty params array gives a call with no arguments, e.g. cb().
        if(params == null || (params != null && params.length < 1)){
            //无参数
            function = callbackName + "()";
        }else{
            StringBuffer sb = new StringBuffer();

            // Null or empty entries at the end are left out; before a later entry they are passed
            // as '', so each entry keeps its place.
            int count = params.length;
            // If every entry is empty, count reaches 0 and the call is cb(). ('a', '', 'b') gives
            // cb('a','','b').
            while (count > 0 && TextUtils.isEmpty(params[count - 1])) {
                count--;
            }
            for (int i = 0; i < count; i++) {

                // Backslashes are doubled before quotes are escaped, so added backslashes are not
                // doubled again. For example, it's becomes 'it\'s'.
                if(!TextUtils.isEmpty(params[i])){
                    // 转义，避免参数跳出单引号字符串
                    String param = params[i].replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
                    sb.append("'" + param + "'");
                } else {
                    sb.append("''");
                }
                // Commas go only between kept entries, none after the last.
                if(i < count - 1){
                    sb.append(",");
                }
            }
            function = callbackName + "(" + sb.toString() + ")";
        }
        // The call runs on window if callbackName evaluates to a function. If evaluating it
        // throws, for example because the name is not defined in this frame, the call is tried on
        // each iframe's window instead. If it evaluates to anything else, nothing runs.
        return "javascript:(!function(){" +
                "try{" +
                "if(typeof (eval("+callbackName+")) == 'function'){window." + function  +"}" +
                "}catch(e){" +
                "var iframes = document.getElementsByTagName('iframe');" +
                "for (var i = 0; i < iframes.length; i++) {" +
                "iframes[i].contentWindow." + function  +
                "}" + "}}())";

    }

    /**
     * Casts the view to the browser type chosen by AppUtils.isLocalWebview, so the caller must
     * pass a LocalBrowser or X5Browser matching that setting.
     */
    public static void postJsInWebView(Context context, ViewGroup webView, String js) {
        if (AppUtils.isLocalWebview(context)) {
            ( (LocalBrowser)webView ).postJs(js);
        } else {
            ( (X5Browser)webView ).postJs(js);
        }
    }

    /**
     * The script passes the content of the first meta tag named Description or description to
     * getDescription and returns at once. Without such a tag it passes '', so the native side gets
     * one call either way.
     */
    public static String getDescription() {
        return "javascript:(!function(){" +
                "var metas=document.getElementsByTagName('meta');" +
                "for(i=0;i<metas.length;i++){" +
                "if(metas[i].getAttribute('name')=='Description'||metas[i].getAttribute('name')=='description'){" +
                "window.local_telvolio_obj.getDescription(metas[i].getAttribute('content'));" +
                "return;" +
                "}" + "}" +
                "window.local_telvolio_obj.getDescription('');" + "}())";
    }
}
