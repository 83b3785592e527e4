/*
 * Sends one print request by UDP to a background print service and reports the outcome with
 * toasts. The constructor splits Constants.prtserip ("host:port") into ipstr and port.
 * sendDataToBgPrinter then starts a thread that posts the loading dialog and sends "*fyprt="
 * followed by a JSON object of account, company, program, note, house and printer ids. It waits up
 * to TIMEOUT milliseconds for one reply datagram and maps that reply to a toast. All UI work goes
 * through activity.runOnUiThread; showProgressBar creates the dialog field and the finally block
 * dismisses it.
 */
package com.pelvarel.kaidanbao.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.pelvarel.kaidanbao.base.Constants;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class BgPrintUtil {

    private DatagramSocket socket;
    private DatagramPacket sendPacket, receivePacket;
    private Dialog dialog;
    private Activity activity;
    private String ipstr;
    private int port;
    private String houseid;
    private String prtid;
    private String noteid;
    /**
     * Copied from Constants when the object is built, so later changes to Constants.accid are not
     * seen; Constants.epid, by contrast, is read at send time.
     */
    private String accid=Constants.accid;
    private int progid;
    private static final int TIMEOUT = 5000;          //超时时间

    /**
     * 后台打印，打印服务地址取自 Constants.prtserip（ip:端口）
     */
    public BgPrintUtil(Activity activity,int progid,String noteid,String prtid,String houseid){
        this.activity=activity;
        this.progid=progid;
        this.noteid=noteid;
        this.prtid=prtid;
        this.houseid=houseid;
        // When prtserip is empty, ipstr stays null and port stays 0.
        if(!TextUtils.isEmpty(Constants.prtserip)){
            String[] strings = Constants.prtserip.split("\\:");
            ipstr=strings[0];
            port=Integer.parseInt(strings[1]);
        }

    }

    /**
     * 通过UDP发送打印请求到打印服务
     */
    public void sendDataToBgPrinter(){
        // Network work runs off the UI thread, because Android rejects socket I/O on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Posted before any network work; the dismiss in finally is posted later from this
                // same thread, so the UI thread runs show before dismiss.
                showProgressBar();
                try {
                    Log.v("info","ipstr="+ipstr+">>>> port="+port);
                    //构建UDP请求数据包
                    StringBuffer sb = new StringBuffer();
                    JSONObject childObject = new JSONObject();
                    childObject.put("accid",accid);
                    childObject.put("epid",Constants.epid);
                    childObject.put("progid",progid);
                    childObject.put("noteid",noteid);
                    childObject.put("houseid",houseid);
                    childObject.put("prtid",prtid);
                    childObject.put("author","android");
                    sb.append("*fyprt=");
                    sb.append(childObject.toString());

                    String bodyPrint = sb.toString();
                    System.out.println(bodyPrint);
                    // Uses the platform default charset, which is UTF-8 on Android.
                    byte[] buf = bodyPrint.getBytes();

                    sendPacket = new DatagramPacket(buf, buf.length, InetAddress.getByName(ipstr),port);
                    socket = new DatagramSocket();
                    // The reply buffer is sized to the request, so a reply longer than the request
                    // is cut to that length.
                    receivePacket = new DatagramPacket(new byte[buf.length],0, buf.length);
                    // Limits only the receive below; send does not wait.
                    socket.setSoTimeout(TIMEOUT);
                    socket.send(sendPacket);// 发送请求信息

                    // This toast only confirms that the datagram left the socket; UDP does not
                    // guarantee delivery.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,"发送数据成功！", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // On timeout the reply buffer stays zero-filled and contains no '}', so reply
                    // becomes "" and no status toast follows.
                    try {
                        socket.receive(receivePacket); // 接收返回信息
                    } catch (InterruptedIOException iioe) { // 接收数据超时
                    }

                    String received = new String(receivePacket.getData(), 0, receivePacket.getLength());                      //返回的标志
                    // Keeps the text up to and including the last '}' and drops anything after it.
                    String reply =received.substring(0,received.lastIndexOf("}")+1);

                    System.out.println("Received: " + reply);

                    // The checks run in order and match the digit anywhere, so a reply holding
                    // both "1" and "0" gives the success toast. A reply with none of the three
                    // digits shows no status toast.
                    if(reply.trim().contains("1")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,"打印发送成功！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else if(reply.trim().contains("2")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,"打印等待中！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else if(reply.trim().contains("0")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,"打印端口未准备好！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    socket.close(); //关闭Socket连接
                } catch (UnknownHostException e) {
                    Log.i("info", "连接错误UnknownHostException");
                    e.printStackTrace();
                    serverException();
                } catch (IOException e) {
                    Log.i("info", "连接服务器io错误");
                    e.printStackTrace();
                    serverException();
                } catch (Exception e) {
                    Log.i("info", "连接服务器错误Exception");
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so the socket is closed even when an exception skipped
                    // the close above.
                    if (socket != null) {
                        socket.close();
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.setLoadingDialogDismiss(dialog);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread, so the worker thread can call it.
     */
    public void serverException(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity,"蓝窗打印服务已关闭,您已断开连接，请开启蓝窗打印服务并检查ip地址、端口号、网络环境后重新连接", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示进度条
     */
    private void showProgressBar() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once per object and reused on later sends.
                if (dialog == null) {
                    dialog = LoadingDialog.getLoadingDialog(activity);
                    dialog.show();
                } else {
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        });
    }
}
