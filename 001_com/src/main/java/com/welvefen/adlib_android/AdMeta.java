package com.welvefen.adlib_android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

final class AdMeta {
    private static final String EMPTY = "";
    private static final String[] string;
    protected static int requestCount = 0;
    NetworkListener networkListener;
    protected String label = null;
    protected String adUrl = null;
    protected String clickTarget = null;

    private String clientId = null;

    private String title;
    private org.json.JSONObject adData;
    protected String target;
    protected String body;
    protected int actionType;
    protected int displayMode;
    Context context;
    Intent intent;

    // Builds the string table by xor-decoding each entry
    static {
        String[] table;
        String[] slot = table = new String[42];
        int index = 0;
        String encoded = "";
        int stage = -1;
        decode: while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int ready;
            if (length <= 1) {
                ready = 0;
            } else {
                ready = 1;
            }
            while (true) {
                if (ready == 0) {
                    char[] buffer = chars;
                    int at = pos;
                    while (true) {
                        char ch = chars[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 108;
                                break;
                            case 1:
                                key = 27;
                                break;
                            case 2:
                                key = 29;
                                break;
                            case 3:
                                key = 74;
                                break;
                            default:
                                key = 16;
                                break;
                        }
                        chars[at] = (char) (ch ^ key);
                        pos++;
                        if (length != 0) {
                            break;
                        }
                        chars = buffer;
                        at = length;
                    }
                    chars = buffer;
                    ready = 1;
                    continue;
                }
                if (length <= pos) {
                    String value = new String(chars).intern();
                    switch (stage) {
                        case 0:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 1;
                            index = 2;
                            continue decode;
                        case 1:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 2;
                            index = 3;
                            continue decode;
                        case 2:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 3;
                            index = 4;
                            continue decode;
                        case 3:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 4;
                            index = 5;
                            continue decode;
                        case 4:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 5;
                            index = 6;
                            continue decode;
                        case 5:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 6;
                            index = 7;
                            continue decode;
                        case 6:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 7;
                            index = 8;
                            continue decode;
                        case 7:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 8;
                            index = 9;
                            continue decode;
                        case 8:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 9;
                            index = 10;
                            continue decode;
                        case 9:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 10;
                            index = 11;
                            continue decode;
                        case 10:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 11;
                            index = 12;
                            continue decode;
                        case 11:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 12;
                            index = 13;
                            continue decode;
                        case 12:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 13;
                            index = 14;
                            continue decode;
                        case 13:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 14;
                            index = 15;
                            continue decode;
                        case 14:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 15;
                            index = 16;
                            continue decode;
                        case 15:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 16;
                            index = 17;
                            continue decode;
                        case 16:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 17;
                            index = 18;
                            continue decode;
                        case 17:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 18;
                            index = 19;
                            continue decode;
                        case 18:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 19;
                            index = 20;
                            continue decode;
                        case 19:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 20;
                            index = 21;
                            continue decode;
                        case 20:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 21;
                            index = 22;
                            continue decode;
                        case 21:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 22;
                            index = 23;
                            continue decode;
                        case 22:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 23;
                            index = 24;
                            continue decode;
                        case 23:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 24;
                            index = 25;
                            continue decode;
                        case 24:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 25;
                            index = 26;
                            continue decode;
                        case 25:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 26;
                            index = 27;
                            continue decode;
                        case 26:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 27;
                            index = 28;
                            continue decode;
                        case 27:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 28;
                            index = 29;
                            continue decode;
                        case 28:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 29;
                            index = 30;
                            continue decode;
                        case 29:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 30;
                            index = 31;
                            continue decode;
                        case 30:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 31;
                            index = 32;
                            continue decode;
                        case 31:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 32;
                            index = 33;
                            continue decode;
                        case 32:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 33;
                            index = 34;
                            continue decode;
                        case 33:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 34;
                            index = 35;
                            continue decode;
                        case 34:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 35;
                            index = 36;
                            continue decode;
                        case 35:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 36;
                            index = 37;
                            continue decode;
                        case 36:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 37;
                            index = 38;
                            continue decode;
                        case 37:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 38;
                            index = 39;
                            continue decode;
                        case 38:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 39;
                            index = 40;
                            continue decode;
                        case 39:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 40;
                            index = 41;
                            continue decode;
                        case 40:
                            slot[index] = value;
                            string = table;
                            break decode;
                        default:
                            slot[index] = value;
                            encoded = "";
                            slot = table;
                            stage = 0;
                            index = 1;
                            continue decode;
                    }
                }
                ready = 0;
            }
        }
    }

    public AdMeta() {
    }

    public AdMeta(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    protected void setLabel(String label) {
        this.label = label;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setBody(String body) {
        this.body = body;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClickTarget(String clickTarget) {
        this.clickTarget = clickTarget;
    }

    public String getLabel() {
        return label;
    }

    public String getBody() {
        return body;
    }

    protected String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClickTarget() {
        return clickTarget;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setRequestCount(int requestCount) {
        AdMeta.requestCount = requestCount;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void loadAd(long time) {
        if (adUrl == null || "".equals(adUrl))
            return;
        if (AdUtils.isPlainResponse()) {
            new PlainAdThread(this).start();
            return;
        }
        if (actionType != 3

                || NetworkStatus.isAvailable()) {
            new AdMeta$0(this).start();
        } else {
            Toast.makeText(context, string[4], Toast.LENGTH_SHORT).show();
        }
    }

    static void access$0(AdMeta meta, long time) {
        meta.processAd(time);
    }

    private void processAd(long time) {
        int lActionType = this.actionType;
        adData = new org.json.JSONObject();
        String adInfo = null;
        if (getRequestCount() == 0) {
            adInfo = string[31];
        } else {
            if (networkListener != null)
                networkListener.onNetworkActivityStart();
            adData = AdUtils.fetchAdData(context, adUrl);
            if (adData == null) {
                if (networkListener != null)
                    networkListener.onNetworkActivityEnd();
                if (networkListener != null)
                    networkListener.onNetworkError();
                AdLog.info(string[17]);
                return;
            }
            if (adData.length() == 0) {
                AdLog.info(string[13] + adUrl);
            } else {
                AdLog.info(string[14] + adData.toString());
            }
            if (adData.has(string[16])) {
                if (networkListener != null)
                    networkListener.onNetworkActivityEnd();
                return;
            }
            if (adData != null) {
                try {
                    AdCache adCache = AdCache.getInstance(context, null);
                    if (adData.has(string[6]))
                        adCache.loadImage(this, adData.getString(string[6]));
                    else
                        adCache.loadImage(this, "");
                    adInfo = adData.getString(string[7]);
                    try {
                        adInfo = URLDecoder.decode(adInfo, string[8]);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    adData.put(string[18], getClientId());
                    adData.put(string[9], Integer.valueOf(getRequestCount()).toString());
                    adData.put(string[25], getTarget());
                    adData.put(string[29], getBody());
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (adInfo != null && !"".equals(adInfo)) {
            intent = new Intent();
            switch (lActionType) {

                case 1:
                case 2:
                    try {
                        adData.remove(string[7]);
                        intent = new Intent(context, AdActivity.class);
                        intent.setData(Uri.parse(adUrl));
                        intent.putExtra(string[34], adInfo);
                        intent.putExtra(string[10], AdUtils.adMode);
                        intent.putExtra(string[32], adData.toString());
                        AdLog.info(string[39] + adData.toString());
                    } catch (NullPointerException npe) {
                        AdLog.info(string[12]);
                    }
                    break;

                case 3:
                    try {
                        String title = "";
                        if (adData.has(string[41])) {
                            title = adData.getString(string[41]);
                            try {
                                title = URLDecoder.decode(title, string[8]);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }

                        if (title == null || title.trim().length() == 0) {
                            title = string[38];
                        }
                        adData.put(string[9], Integer.valueOf(getRequestCount()).toString());
                        adData.remove(string[7]);
                        adData.remove(string[41]);
                        if (time == -1) time = System.currentTimeMillis();
                        AdLog.info(string[24] + System.currentTimeMillis() / 1000);
                        String adIfoStr1 = AdUtils.buildParams(context, 2, adData,
                                false);
                        String adIfoStr2 = AdUtils.buildParams(context, 3, adData,
                                false);
                        String infoStr3 = AdUtils.buildParams(context, 0, new HashMap<String, String>(),
                                false);
                        if (networkListener != null)
                            networkListener.onAddScan(context, adInfo, Long.valueOf(time)
                                    .toString(), title, adData.toString(), adIfoStr1, adIfoStr2, infoStr3);
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                case 10:
                case 11:
                    try {
                        String adContent = adInfo.trim();
                        intent.setAction(string[37]);
                        intent.setData(Uri.parse(adContent));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;

                case 8:
                    try {
                        adInfo = string[30] + adInfo;
                        intent.setAction(string[15]);
                        intent.setData(Uri.parse(adInfo));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 9: {
                    String title = null, body = null;
                    if (adInfo.contains("")) {
                        int p = adInfo
                                .indexOf("");
                        title = adInfo.substring(0, p);
                        body = adInfo
                                .substring(p + 1);
                    } else {
                        body = string[22];
                        title = adInfo;
                    }
                    try {
                        intent.setAction(string[37]);
                        intent.setData(Uri.parse(string[23] + title
                                + "" + body + string[27]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 12: {
                    String title1 = null, body1 = null;
                    if (adInfo.contains("")) {
                        int p = adInfo
                                .indexOf("");
                        title1 = adInfo.substring(0, p);
                        body1 = adInfo
                                .substring(p + 1);
                    }
                    try {
                        AdLog.info(string[40]
                                + title1 + string[28] + body1);
                        intent.setAction(string[33]);
                        intent.setData(Uri.parse(string[36] + title1));
                        intent.putExtra(string[35], body1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 13:
                    try {
                        intent.setAction(string[21]);

                        String url = null;
                        String amurl1 = null;
                        String amurl2 = null;

                        if (adInfo.contains("")) {
                            String urls[] = splitParts(adInfo);
                            url = urls[0];
                            amurl1 = urls[1];
                            amurl2 = urls[2];
                        }
                        intent.setData(Uri.parse(url));
                        String[] urls = new String[]{url};
                        intent.putExtra(string[11], urls);
                        intent.putExtra(string[5], amurl2);
                        intent.putExtra(string[26], amurl1);
                        intent.setType(string[19]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            if (lActionType != 3) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    AdLog.error(string[20] + adInfo);
                }
            }
        }
        if (networkListener != null)
            networkListener.onNetworkActivityEnd();
    }

    protected synchronized byte[] downloadData(Context context, String url,
                                               boolean useCaches) {
        byte[] imgData = null;
        System.out.println(string[1]
                + System.currentTimeMillis());
        AdCache cache = AdCache.getInstance(this.context, null);

        if (cache.contains(url)) {
            imgData = cache.get(url);//有缓存，直接 返回
        } else {
            if (url != null && url.length() != 0) {
                URL imgUrl = null;
                try {
                    imgUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return null;
                }
                HttpURLConnection conn = null;
                InputStream in = null;
                try {
                    conn = (HttpURLConnection) imgUrl.openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    conn.setUseCaches(useCaches);
                    conn.setDoInput(true);
                    in = conn.getInputStream();
                    int len = conn.getContentLength();
                    if (len >= 0) {
                        byte[] data = new byte[len];
                        byte[] temp = new byte[512];
                        int count = 0;
                        int readLen = 0;
                        while (count < len
                                && (readLen = in.read(temp, 0, Math.min(temp.length, len - count))) > 0) {
                            System.arraycopy(temp, 0, data, count, readLen);
                            count += readLen;
                        }
                        imgData = data;
                        cache.put(url, imgData);
                    } else {
                        // no content length: read to the end of the stream
                        ByteArrayOutputStream data = new ByteArrayOutputStream();
                        byte[] temp = new byte[512];
                        int readLen;
                        while ((readLen = in.read(temp)) > 0) {
                            data.write(temp, 0, readLen);
                        }
                        imgData = data.toByteArray();
                        cache.put(url, imgData);
                    }
                } catch (IOException e) {
                    AdLog.warn(string[3] + url);
                    return null;
                } catch (Error e) {
                    System.out.println(string[2]);
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                System.out.println(string[0]
                        + System.currentTimeMillis());
            } else {
                return null;
            }
        }
        return imgData;
    }

    @Override
    public String toString() {
        return getLabel();
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AdMeta))
            return false;
        AdMeta mea = (AdMeta) other;
        return toString().equals(mea.toString());
    }

    static String[] splitParts(String adInfo) {
        int urlp = adInfo.indexOf("");
        String url = adInfo.substring(0, urlp);

        String amurl = adInfo.substring(urlp + 1);
        urlp = amurl
                .indexOf("");
        String amurl1 = amurl.substring(0, urlp);
        String amurl2 = amurl.substring(urlp + 1);
        return new String[]{url, amurl1, amurl2};
    }

    protected interface NetworkListener {
        void onAddScan(Context context, String adInfo, String time, String title, String adData, String adIfoStr1, String adIfoStr2, String infoStr3);

        void onNetworkActivityStart();

        void onNetworkError();

        void onNetworkActivityEnd();
    }

    public void refresh() {
        loadAd(-1L);
    }

    public NetworkListener getNetworkListener() {
        return this.networkListener;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
