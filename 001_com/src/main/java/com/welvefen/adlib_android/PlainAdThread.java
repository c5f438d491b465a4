package com.welvefen.adlib_android;

import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

class PlainAdThread extends Thread {
    PlainAdThread(AdMeta meta) {
        this.owner = meta;
    }

    private static final String[] string;
    final AdMeta owner;

    // Builds the string table by xor-decoding each entry
    static {
        String[] table;
        String[] slot = table = new String[26];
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
                                key = 14;
                                break;
                            case 1:
                                key = 84;
                                break;
                            case 2:
                                key = 46;
                                break;
                            case 3:
                                key = 50;
                                break;
                            default:
                                key = 113;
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

    @Override
    public void run() {
        int mode = owner.actionType;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        HttpURLConnection conn = null;
        InputStream in = null;
        String body = null;
        try {
            if (owner.networkListener != null)
                owner.networkListener.onNetworkActivityStart();
            URL url = new URL(owner.adUrl);
            if (AdUtils.networkType == 1 || AdUtils.networkType == 2) {
                conn = (HttpURLConnection) url.openConnection();
                HttpURLConnection.setFollowRedirects(true);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
            } else if (AdUtils.networkType == 3) {
                conn = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(string[12], 80)));
                HttpURLConnection.setFollowRedirects(true);
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
            }

            conn.connect();
            sleep(600);
            in = conn.getInputStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = in.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    bos.write(buffer, 0, len);
                }
                body = new String(bos.toByteArray());
                AdLog.info(string[22] + body);
            }
        } catch (MalformedURLException e) {
            AdLog.error(string[7] + owner.adUrl);
        } catch (IOException e) {
            AdLog.error(string[15] + owner.adUrl);
        } catch (InterruptedException e) {
            e.printStackTrace();
            AdLog.error(string[14] + owner.adUrl);
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
                if (in != null) {
                    in.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                AdLog.error(string[5] + body);
            }
        }
        if (body != null && !"".equals(body)) {
            owner.intent = new Intent();
            switch (mode) {
                case 1:
                case 2:
                    try {
                        owner.intent = new Intent(owner.context, AdActivity.class);// 跳转页面
                        owner.intent.setData(Uri.parse(owner.adUrl));
                        owner.intent.putExtra(string[24], body);
                        owner.intent.putExtra(string[18], AdUtils.adMode);
                    } catch (NullPointerException npe) {
                        AdLog.info(string[25]);
                    }
                    break;

                case 3:
                    try {
                        owner.intent.setAction(string[16]);
                        owner.intent.setData(Uri.parse(body));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;

                case 4:
                case 5:
                case 6:
                case 7:
                case 10:
                case 11:
                    try {
                        String adContent = body.trim();
                        owner.intent.setAction(string[16]);
                        owner.intent.setData(Uri.parse(adContent));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;

                case 8:
                    try {
                        body = string[11] + body;
                        owner.intent.setAction(string[6]);
                        owner.intent.setData(Uri.parse(body));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 9: {
                    String title = null, text = null;
                    if (body.contains("")) {
                        int p = body.indexOf("");
                        title = body.substring(0, p);
                        text = body.substring(p + 1);
                    } else {
                        text = string[19];
                        title = body;
                    }
                    try {
                        owner.intent.setAction(string[16]);
                        owner.intent.setData(Uri.parse(string[2] + title
                                + "" + text + string[17]));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 12: {
                    String title1 = null, text1 = null;
                    if (body.contains("")) {
                        int p = body.indexOf("");
                        title1 = body.substring(0, p);
                        text1 = body.substring(p + 1);
                    }
                    try {
                        AdLog.info(string[20]
                                + title1 + string[8] + text1);
                        owner.intent.setAction(string[23]);
                        owner.intent.setData(Uri.parse(string[21] + title1));
                        owner.intent.putExtra(string[9], text1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case 13:
                    try {
                        owner.intent.setAction(string[13]);

                        String urlStr = null;
                        String amurl1 = null;
                        String amurl2 = null;

                        if (body.contains("")) {
                            String urls[] = AdMeta.splitParts(body);
                            urlStr = urls[0];
                            amurl1 = urls[1];
                            amurl2 = urls[2];
                        }
                        owner.intent.setData(Uri.parse(urlStr));
                        String[] urls = new String[]{urlStr};
                        owner.intent.putExtra(string[4], urls);
                        owner.intent.putExtra(string[1], amurl2);
                        owner.intent.putExtra(string[10], amurl1);
                        owner.intent.setType(string[0]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            owner.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                owner.context.startActivity(owner.intent);
            } catch (Exception e) {
                e.printStackTrace();
                AdLog.error(string[3] + body);
            }
        }
        if (owner.networkListener != null)
            owner.networkListener.onNetworkActivityEnd();
    }
}
