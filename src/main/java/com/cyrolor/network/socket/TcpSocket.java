/*
 * Wraps one TCP connection to a host and port. connect() checks that a network is available, opens
 * the socket with a line-based writer and reader, and then notifies the callback. waitRead()
 * blocks on the socket input and gathers text until it parses as a JSON object. It then posts that
 * text to a Handler, which passes it to the callback's readyRead. write() and read() exchange
 * single lines over the same socket. close() sets an exit flag that waitRead polls under the
 * object's lock and then shuts the socket down.
 */
package com.cyrolor.network.socket;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyrolor.network.utils.NetworkUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单封装的Tcp Socket连接，支持按行读写和按JSON对象读取
 */
public class TcpSocket {

    private Socket mSocket = null;
    private PrintWriter out = null;
    private BufferedReader in = null;
    private Context mContext = null;

    private Handler mReadHandler = null;

    private TcpSocketCallback mTcpSocketCallback = null;

    /**
     * Set only by close() and never reset, so waitRead on a closed instance exits after its first
     * pass.
     */
    private boolean mIsExit = false;

    /**
     * Message code for a complete JSON text posted from waitRead to mReadHandler.
     */
    private final static int READ_CONTENT_WHAT = 0X00;

    public TcpSocket(Context context, TcpSocketCallback callback) {
        this.mContext = context;
        this.mTcpSocketCallback = callback;

        // The Handler is built here, so it uses the Looper of the thread that constructs this
        // object, and readyRead runs on that thread. Constructing on a thread without a Looper
        // throws.
        initReadHandler();
    }

    /**
     * 连接
     *
     * @param dstName IP地址
     * @param dstPort 端口号
     * @throws UnknownHostException
     * @throws IOException
     */
    public void connect(String dstName, int dstPort) throws UnknownHostException,
            IOException, NetworkErrorException {

        // Fails before any socket is created, so connected() is reached only after a real
        // connection.
        if (!NetworkUtils.isNetworkAvailable(mContext)) {
            throw new NetworkErrorException();
        }

        // Resolves and connects in one blocking step. On Android this must not run on the main
        // thread.
        mSocket = new Socket(dstName, dstPort);
        // Autoflush is on, so println already flushes.
        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                mSocket.getOutputStream())), true);
        in = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));

        if (mTcpSocketCallback != null) {
            mTcpSocketCallback.connected();
        }
    }

    /**
     * 当返回到JSONObject格式就把数据返回
     *
     * @throws IOException
     */
    public void waitRead() throws IOException {

        // A local copy of the flag. A close() made during a blocking read is noticed only after
        // that read returns and the flag is refreshed below.
        boolean isExit = mIsExit;

        // Holds text not yet forming a JSON object. For example, "{\"a\":" fails to parse and is
        // kept. When "1}" arrives, "{\"a\":1}" parses, is dispatched and the buffer is emptied.
        String strContent = "";

        // Before connect() the socket is null and the method returns at once.
        if (mSocket != null) {
            InputStreamReader inTemp = new InputStreamReader(mSocket.getInputStream());
            char[] temp = new char[1024 * 4];
            int index = 0;

            while (!isExit) {

                // When the socket is closed or its input is shut down, no read happens and the
                // pass only refreshes the exit flag.
                if (!mSocket.isClosed() && mSocket.isConnected()
                        && !mSocket.isInputShutdown()) {
                    // Blocks until bytes arrive, the stream ends or close() shuts the input down;
                    // -1 means end of stream (the peer closed), which ends the loop.
                    index = inTemp.read(temp, 0, temp.length);
                    if (index != -1) {
                        // The reader decodes with the platform charset and keeps the bytes of a
                        // multi-byte character split across two reads until the rest arrives.
                        strContent += new String(temp, 0, index);

                        // 内容能解析成完整的JSON对象时才分发，否则继续累积
                        try {
                            new JSONObject(strContent);

                            Message msg = mReadHandler.obtainMessage();
                            // The raw accumulated text is sent, so the receiver must parse it
                            // again.
                            msg.obj = strContent;
                            msg.what = READ_CONTENT_WHAT;

                            mReadHandler.sendMessage(msg);
                            strContent = "";

                        } catch (JSONException e) {
                        }

                    } else {
                        // The loop ends at end of stream, and any unparsed partial text is
                        // dropped.
                        break;
                    }
                }

                // Pairs with the lock in close() so the new flag value is seen by this reading
                // thread.
                synchronized (this) {
                    isExit = mIsExit;
                }
            }
        }
    }

    /**
     * Does nothing before connect(). PrintWriter records write errors internally instead of
     * throwing them.
     */
    public void write(String msg) {
        if (out != null) {
            out.println(msg);
            out.flush();
        }
    }

    /**
     * Returns one line without its terminator, or null at end of stream. An IOException, or use
     * before connect(), yields "", the same as an empty line.
     */
    public String read() {
        if (in != null) {
            try {
                return in.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * 关闭
     */
    public void close() {
        // The flag is set before the shutdown, so a waitRead woken by it exits instead of looping.
        synchronized (this) {
            this.mIsExit = true;
        }

        if (mSocket != null) {

            try {
                // Shutting down an already shut-down side throws, which skips the stream closes.
                // The separate try below still closes the socket, and every IOException is
                // ignored.
                mSocket.shutdownInput();
                mSocket.shutdownOutput();

                InputStream in = mSocket.getInputStream();
                OutputStream ou = mSocket.getOutputStream();

                in.close();
                ou.close();

            } catch (IOException e) {
            }

            try {
                mSocket.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * The anonymous Handler keeps a reference to this TcpSocket while messages are queued.
     */
    @SuppressLint("HandlerLeak")
    private void initReadHandler() {

        mReadHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                // Only READ_CONTENT_WHAT reaches the callback. Other codes fall through to the
                // base handler.
                switch (msg.what) {
                    case READ_CONTENT_WHAT:
                        if (mTcpSocketCallback != null) {
                            mTcpSocketCallback.readyRead((String) msg.obj);
                        }
                        break;

                    default:
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * connected() runs synchronously inside connect() on the caller's thread. readyRead gets each
     * complete JSON text on the Handler's thread.
     */
    public interface TcpSocketCallback {

        /**
         * 连接成功
         */
        void connected();

        /**
         * 读取的数据
         *
         * @param result
         */
        void readyRead(String result);

    }
}
