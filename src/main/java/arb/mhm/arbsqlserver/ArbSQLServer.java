/*
 * Runs a socket server through which remote clients run SQL on a local database, with one database
 * connection per client. open starts a thread that binds the ServerSocket and loops in
 * runCheckClient, which accepts clients into a fixed array of 25 slots and gives each its own
 * ArbDbSQL connection and reader thread. Each reader thread cuts framed messages out of the
 * incoming text, and receiveData routes them by header to query, update, prepared-statement,
 * transaction-flag, image or custom-operation handlers, each of which replies through sendSocket
 * with the request's id. The client array and indexClient are shared by the accept thread, every
 * reader thread and callers of sendOperation and close. Image lookups, custom operations and
 * disconnect notices go to optional callbacks set through the setOn... methods.
 */
package arb.mhm.arbsqlserver;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbSQLClass.ClientSQL;
import arb.mhm.arbsqlserver.ArbSQLClass.TConnection;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import static arb.mhm.arbsqlserver.ArbSQLGlobal.addError;
import static arb.mhm.arbsqlserver.ArbSQLGlobal.addMes;

public class ArbSQLServer
{
    /**
     * Replaced on each openServer; closing it from close() makes the blocking accept throw, which
     * ends the accept loop.
     */
    private ServerSocket serverSocket;
    /**
     * Keeps the accept loop running; openServer sets it true only after the new ServerSocket is
     * bound.
     */
    private boolean isRunServer = false;
    /**
     * Default port, kept when the constructor is given 0.
     */
    private int portServer = 3309;
    private final String Error001 = "ErrorServer001";
    private final String Error002 = "ErrorServer002";
    private final String Error003 = "ErrorServer003";
    private final String Error004 = "ErrorServer004";
    private final String Error008 = "ErrorServer008";
    private final String Error009 = "ErrorServer009";
    private final String Error010 = "ErrorServer010";
    private final String Error011 = "ErrorServer011";
    private final String Error012 = "ErrorServer012";
    private final String Error013 = "ErrorServer013";
    private final String Error014 = "ErrorServer014";
    private final String Error015 = "ErrorServer015";
    private final String Error016 = "ErrorServer016";
    private final String Error017 = "ErrorServer017";
    private final String Error018 = "ErrorServer018";
    private final String Error019 = "ErrorServer019";
    private final String Error020 = "ErrorServer020";
    private final String Error021 = "ErrorServer021";
    private final String Error022 = "ErrorServer022";
    private final String Error023 = "ErrorServer023";
    private final String Error024 = "ErrorServer024";
    private ArbCompatActivity act;
    /**
     * Passed unchanged to every per-client ArbDbSQL connection.
     */
    private TConnection typeConnection;
    /**
     * Slot table of connected clients, where a null entry is a free slot. Only sendOperation and
     * the chunked select path lock an entry.
     */
    public ClientSQL[] client;
    /**
     * Highest slot index handed out so far, or -1 when none; runCheckClient scans for free slots
     * only up to this index.
     */
    private int indexClient;

    public ArbSQLServer(ArbCompatActivity act, TConnection typeConnection, int portServer)
    {
        try {
            addMes("ArbSQLServer: " + Integer.toString(portServer));
            if (portServer != 0) this.portServer = portServer;
            this.act = act;
            this.typeConnection = typeConnection;
            // Fixed capacity: while all 25 slots are in use, further clients are refused in
            // runCheckClient.
            client = new ClientSQL[25];
            indexClient = -1;
        } catch (Exception error) {
            addError(Error001, error);
        }
    }
    /**
     * Returns at once; openServer runs on a new thread because it ends in the blocking accept
     * loop.
     */
    public void open()
    {
        try {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    openServer();
                }
            };
            thread.start();
        } catch (Exception ex) {
            addError(Error002, ex);
        }
    }
    private void openServer()
    {
        try {
            addMes("openStart: " + Integer.toString(portServer));
            // Stays false while any previous socket is torn down.
            isRunServer = false;
            try {
                // A socket left from an earlier open is closed between two one-second pauses
                // before the port is bound again; a failure here is logged as Error003 and binding
                // is still attempted.
                if (serverSocket != null) {
                    ArbGlobal.sleepThread(1000);
                    if (!serverSocket.isClosed()) serverSocket.close();
                    serverSocket = null;
                    ArbGlobal.sleepThread(1000);
                }
            } catch (Exception ex) {
                addError(Error003, ex);
            }
            // Restarts slot numbering from 0 for the new socket.
            indexClient = - 1;
            // Throws if the port cannot be bound; the outer catch logs Error004 and isRunServer
            // stays false.
            serverSocket = new ServerSocket(portServer);
            addMes("Open Server: " + Integer.toString(portServer));
            isRunServer = true;
            ArbGlobal.sleepThread(100);
            // Blocks this thread until accept fails.
            runCheckClient();
        } catch (Exception ex) {
            addError(Error004, ex);
        }
    }
    private void runCheckClient()
    {
        int newIndex;
        try {
            while (isRunServer) {
                Socket socketClient = serverSocket.accept();
                String clientIP = socketClient.getInetAddress().getHostAddress();
                // reuse a free slot if one exists, otherwise append a new one
                newIndex = -1;
                // Keeps the last null slot found, so with slots 1 and 3 free and indexClient 4,
                // the new client takes slot 3.
                for (int i = 0; i <= indexClient; i++) {
                    if (client[i] == null) {
                        newIndex = i;
                    }
                }
                if (newIndex == -1) {
                    // every slot is taken: this client is refused and the loop goes on
                    if (indexClient + 1 >= client.length) {
                        socketClient.close();
                        continue;
                    }
                    indexClient++;
                    newIndex = indexClient;
                }
                addMes("Client: " + Integer.toString(newIndex) + "_" + clientIP + ":" + Integer.toString(portServer));
                client[newIndex] = new ClientSQL(socketClient, clientIP);
                client[newIndex].port = portServer;

                // Each client has its own database connection, opened before the reader thread
                // starts so the first message finds it open.
                client[newIndex].con = new ArbDbSQL(act, typeConnection, true);
                client[newIndex].con.open();

                // Returns at once, so the loop goes straight back to accept.
                receiveSocket(newIndex);
            }
        } catch (Exception ex) {
            // Any failure, including accept throwing after close(), ends the loop and thus the
            // accepting of new clients; reader threads already started keep running.
            addError(Error024, ex, false);
        }
    }
    /**
     * The slot index is fixed for the life of the thread; every handler it reaches uses that slot.
     */
    private void receiveSocket(final int oldIndex)
    {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    BufferedReader entrada = new BufferedReader(new InputStreamReader(client[oldIndex].socket.getInputStream()));
                    String buff = "", tem, str;
                    int startBuff, endBuff;
                    // each message is wrapped between a start marker and an end marker
                    while ((tem=entrada.readLine()) != null) {
                        buff += tem;
                        if (buff.indexOf(ArbSQLConst.socketEnd) > 0) {
                            startBuff = buff.indexOf(ArbSQLConst.socketStart);
                            endBuff = buff.indexOf(ArbSQLConst.socketEnd);
                            str = buff.substring(startBuff+8, endBuff);
                            receiveData(oldIndex, str);
                            buff = buff.substring(endBuff + 8, buff.length());
                        }
                    }
                    // readLine returns null when the client closes its side, and the slot is then
                    // released.
                    closeSocket(oldIndex);
                } catch (Exception ex) {
                    addError(Error022, ex, false);
                    // Read errors also free the slot, so a broken connection does not keep holding
                    // one of the 25 slots.
                    closeSocket(oldIndex);
                }
            }
        };
        thread.start();
    }
    /**
     * Order matters: the close callback runs first while socket and connection are still set, then
     * the socket is closed, then the connection, then the slot is emptied. An empty slot is
     * skipped, which close() relies on.
     */
    private void closeSocket(int oldIndex)
    {
        try {
            if (client[oldIndex] != null) {
                setClientClose(client[oldIndex]);
                if (client[oldIndex].socket != null) {
                    addMes("closeSocket: " + Integer.toString(oldIndex));
                    client[oldIndex].socket.close();
                    client[oldIndex].socket = null;
                }
                if (client[oldIndex].con != null) {
                    // Only logged; no commit or rollback call is made here.
                    if (client[oldIndex].isTransaction == true) {
                        addMes("closeSocket: TransactionEnd");
                    }
                    client[oldIndex].con.close();
                }
                // Emptying the slot lets runCheckClient reuse it when it lies within
                // 0..indexClient.
                client[oldIndex] = null;
            }
        } catch (Exception ex) {
            addError(Error023, ex, false);
        }
    }
    /**
     * Splits a message as "id;header;body" on its first two ';' only, so the body may contain more
     * ';'. Example: "42;H;a;b" gives id "42", header "H", body "a;b". A missing ';' makes
     * substring throw, and the catch sends an error reply with whatever id was parsed, possibly
     * "". The parameter indexClient is a slot number and shadows the field.
     */
    private void receiveData(int indexClient, String data)
    {
        int endID, endHeader;
        String id = "";
        try {
            // Messages for a slot already released are dropped without any reply.
            if ((client[indexClient] == null) || (client[indexClient].socket == null)) {
                addMes("receiveData: null");
                return;
            }
            endID = data.indexOf(";");
            id = data.substring(0, endID).trim();
            data = data.substring(endID+1, data.length());
            endHeader = data.indexOf(";");
            String header = data.substring(0, endHeader).trim();
            String body = data.substring(endHeader+1, data.length());
            if (header.equals(ArbSQLConst.socketSelect)) {
                receiveSelect(indexClient, id, body);
            } else if (header.equals(ArbSQLConst.socketExecSQL)) {
                receiveExecSQL(indexClient, id, body);
            } else if (header.equals(ArbSQLConst.socketBeginTransaction)) {
                receiveBeginTransaction(indexClient, id);
            } else if (header.equals(ArbSQLConst.socketEndTransaction)) {
                receiveEndTransaction(indexClient, id);
            } else if (header.equals(ArbSQLConst.socketSuccessfulTransaction)) {
                receiveSuccessfulTransaction(indexClient, id);
            } else if (header.equals(ArbSQLConst.socketStatementExecute)) {
                receiveStatementExecute(indexClient, id, body, false);
            } else if (header.equals(ArbSQLConst.socketStatementExecuteInsert)) {
                receiveStatementExecute(indexClient, id, body, true);
            } else if (header.equals(ArbSQLConst.socketImage)) {
                receiveImage(indexClient, id, body);
            } else {
                receiveOperation(indexClient, id, header, body);
            }
        } catch (Exception ex) {
            addError(Error008, ex);
            sendError(indexClient, id);
        }

    }
    /**
     * Reply layout: each column name followed by ',', then ';', then each row as values each
     * followed by ',' and closed by ';'. Example: columns a, b and one row (1, x) give
     * "a,b,;1,x,;". Values pass through currectString first.
     */
    private void receiveSelect(int indexClient, String id, String body)
    {
        ArbDbCursor cur = null;
        String colsName, sendBuff1;
        int i, cols, rows = -1;
        String[] rowsArr;
        try {
            cur = client[indexClient].con.rawQuery(body);
            cols = cur.getColumnCount();
            colsName = "";
            for (i = 0; i < cols; i++) {
                colsName += cur.getColumnName(i) + ",";
            }
            colsName += ";";
            // The array is sized from getCountRow; rows is then reset to -1 and ends as the index
            // of the last row filled, so rows + 1 rows were read.
            rows = cur.getCountRow();
            rowsArr = new String[rows];
            rows = -1;

            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                rows++;
                rowsArr[rows] = "";
                for (i = 0; i < cols; i++) {
                    rowsArr[rows] += ArbSQLGlobal.currectString(cur.getStr(i)) + ",";
                }
                cur.moveToNext();
            }
            // rows is the last index, so chunking starts at 1002 rows. Example with 2500 rows
            // (rows 2499): the start marker, id and ';' go first, then column names with rows
            // 0–999 at i 1000, rows 1000–1999 at i 2000, and finally rows 2000–2499 with the end
            // marker and newline, forming one framed message.
            if (rows > 1000) {
                // large results are streamed in chunks of 1000 rows inside one message
                sendBuff1 = colsName;
                // the chunks are written under the client's lock, so sendOperation can't write between them
                synchronized (client[indexClient]) {
                    sendSocketStr(indexClient, ArbSQLConst.socketStart + id + ";");
                    for (i = 0; i <= rows; i++) {
                        if ((i != 0) && (i % 1000 == 0)) {
                            sendSocketStr(indexClient, sendBuff1);
                            sendBuff1 = "";
                        }
                        sendBuff1 = sendBuff1 + rowsArr[i] + ";";

                    }
                    sendSocketStr(indexClient, sendBuff1 + ArbSQLConst.socketEnd + "\n");
                }
            } else {
                // Small results are built as one string and framed by sendSocket.
                sendBuff1 = colsName;
                for (i = 0; i <= rows; i++) {
                    sendBuff1 = sendBuff1 + rowsArr[i] + ";";
                }
                sendSocket(indexClient, id, sendBuff1);
            }
        } catch(Exception ex)  {
            addError(Error009, ex);
            sendError(indexClient, id);
        } finally{
            // The cursor is closed on every path; errors while closing are ignored.
            if (cur != null) {
                try {
                    cur.close();
                } catch (Exception ex2) {
                }
            }
        }
    }
    private void receiveExecSQL(int indexClient, String id, String body)
    {
        try {
            // The body is run as given, and the reply carries only OK or error.
            client[indexClient].con.execSQL(body);
            sendOK(indexClient, id);
        } catch(Exception ex)  {
            addError(Error010, ex);
            sendError(indexClient, id);
        }
    }
    private void receiveBeginTransaction(int indexClient, String id)
    {
        try {
            // Only sets the flag that closeSocket reads; no database call is made.
            client[indexClient].isTransaction = true;
            sendOK(indexClient, id);
        } catch(Exception ex)  {
            addError(Error011, ex);
            sendError(indexClient, id);
        }
    }
    private void receiveEndTransaction(int indexClient, String id)
    {
        try {
            // Only clears the flag; no database call is made.
            client[indexClient].isTransaction = false;
            sendOK(indexClient, id);
        } catch(Exception ex)  {
            addError(Error012, ex);
            sendError(indexClient, id);
        }
    }
    private void receiveSuccessfulTransaction(int indexClient, String id)
    {
        try {
            // Replies OK without any database action.
            sendOK(indexClient, id);
        } catch(Exception ex)  {
            addError(Error013, ex);
            sendError(indexClient, id);
        }
    }
    /**
     * Expects body as "SQL;index,type,value,;index,type,value,;...". Example: "UPDATE t SET a=?
     * WHERE b=?;1,1,5,;2,3,x,;" compiles the SQL, binds int 5 at 1 and string x at 2, then runs
     * executeUpdate. Type 1 binds an int, 2 a double, any other value a string passed through
     * restoreCurrect.
     */
    private void receiveStatementExecute(int indexClient, String id, String body, boolean insert)
    {
        int count = -1;
        int indexInt, typeInt, endBuff;
        String buff;
        ArbDbStatement st = null;
        try {
            // first part is the SQL, each following part is "index,type,value,"
            while (body.indexOf(";") > 0)
            {
                endBuff = body.indexOf(";");
                buff = body.substring(0, endBuff).trim();
                body = body.substring(endBuff + 1, body.length());
                count++;
                if (count == 0)
                    st = client[indexClient].con.compileStatement(buff);
                else
                {
                    endBuff = buff.indexOf(",");
                    indexInt = ArbConvert.StrToInt(buff.substring(0, endBuff).trim());
                    buff = buff.substring(endBuff + 1, buff.length());
                    endBuff = buff.indexOf(",");
                    typeInt = ArbConvert.StrToInt(buff.substring(0, endBuff).trim());
                    buff = buff.substring(endBuff + 1, buff.length());
                    endBuff = buff.indexOf(",");
                    buff = buff.substring(0, endBuff).trim();
                    if (typeInt == 1) //Integer
                        st.bindInt(indexInt, ArbConvert.StrToInt(buff));
                    else if (typeInt == 2) //Double
                        st.bindDouble(indexInt, ArbConvert.StrToDouble(buff));
                    else //String
                        st.bindStr(indexInt, ArbSQLGlobal.restoreCurrect(buff));
                }
            }
            // The executeInsert result is not sent back; the client only gets OK.
            if (insert) st.executeInsert();
            else st.executeUpdate();
            sendOK(indexClient, id);
        } catch(Exception ex)  {
            addError(Error014, ex);
            sendError(indexClient, id);
        }
    }
    private void receiveImage(int indexClient, String id, String body)
    {
        String image64;
        try {
            // The body is passed as the image ID; the reply is the callback's string, or "" when
            // no callback is set.
            image64 = setGetImage(body);
            sendSocket(indexClient, id, image64);
        } catch(Exception ex)  {
            addError(Error015, ex);
            sendError(indexClient, id);
        }

    }
    private void receiveOperation(int indexClient, String id, String header, String body)
    {
        try {
            // The callback's string is sent as the reply; socketError is sent when no callback is
            // set or it throws.
            sendSocket(indexClient, id, setGetOperation (client[indexClient], header, body));
        } catch(Exception ex)  {
            addError(Error016, ex);
            sendError(indexClient, id);
        }
    }
    private void sendOK(int indexClient, String id)
    {
        // Replies carry the request id so the client can match them to its request.
        sendSocket(indexClient, id, ArbSQLConst.socketOK + ";");
    }
    private void sendError(int indexClient, String id)
    {
        sendSocket(indexClient, id, ArbSQLConst.socketError + ";");
    }
    /**
     * Pushes an unrequested message to the first slot whose client IP equals ip, using nullGUID as
     * the id. Returns socketOK once a slot matches; sendSocket catches its own write errors, so OK
     * does not confirm delivery. Returns socketError when no client has that IP or on an
     * exception.
     */
    public String sendOperation(String ip, String header, String body)
    {
        int indexClient;
        String buff;
        try {
            indexClient = -1;
            for (int i = 0; i < client.length; i++)
            {
                if (client[i] != null)
                {
                    if (client[i].ip.equals(ip))
                    {
                        indexClient = i;
                        break;
                    }
                }
            }
            if (indexClient != -1)
            {
                buff = header + ";" + body;
                // Takes the same lock as the chunked select, so a push cannot land between chunks
                // of a large result.
                synchronized (client[indexClient]) {
                    sendSocket(indexClient, ArbSQLGlobal.nullGUID, buff);
                }
                return ArbSQLConst.socketOK;
            }
        } catch (Exception ex) {
            addError(Error017, ex);
        }
        return ArbSQLConst.socketError;
    }
    /**
     * Frames the payload as start marker, id, ';', payload, end marker and newline, encoded as
     * UTF-8. The newline completes a line for line-based readers such as receiveSocket.
     * DataOutputStream.write passes bytes straight to the socket stream, so no flush is needed.
     */
    private void sendSocket(int indexClient, String id, String str)
    {
        try {
            if ((client[indexClient] == null) || (client[indexClient].socket == null)) {
                addMes("receiveData: null");
                return;
            }
            str = ArbSQLConst.socketStart + id + ";" + str + ArbSQLConst.socketEnd;
            str += "\n";
            DataOutputStream out = new DataOutputStream(client[indexClient].socket.getOutputStream());
            byte[] bytes = str.getBytes("UTF-8");
            out.write(bytes, 0, bytes.length);
        } catch (Exception ex) {
            addError(Error017, ex);
        }
}
    /**
     * Writes the string without framing; the caller adds the markers, as the chunked select does.
     */
    private void sendSocketStr(int indexClient, String str)
    {
        try {
            if ((client[indexClient] == null) || (client[indexClient].socket == null)) {
                addMes("receiveData: null");
                return;
            }
            DataOutputStream out = new DataOutputStream(client[indexClient].socket.getOutputStream());
            byte[] bytes = str.getBytes("UTF-8");
            out.write(bytes, 0, bytes.length);
        } catch (Exception ex) {
            addError(Error018, ex);
        }
    }
    /**
     * Calls closeSocket on every slot, not only up to indexClient, then closes the server socket,
     * which makes accept in runCheckClient throw. If open never bound a socket, the exception is
     * logged as Error021.
     */
    public void close()
    {
        try {
            addMes("closeServer: " + Integer.toString(portServer));
            for (int i = 0; i < client.length; i++)
            {
                closeSocket(i);
            }
            serverSocket.close();
        } catch (Exception ex) {
            addError(Error021, ex);
        }

    }


    public interface OnGetImage {
        String onGetImage(String ID);
    }
    public OnGetImage mOnGetImage;
    public void setOnGetImage(OnGetImage method)  {
        mOnGetImage = method;
    }
    /**
     * Returns "" when no callback is set or it throws.
     */
    public String setGetImage(String ID) {
        try {
            if (mOnGetImage != null)
                return mOnGetImage.onGetImage(ID);
        } catch (Exception ex) {
            addError(Error019, ex);
        }
        return "";
    }


    public interface OnGetOperation {
        String onGetOperation(ClientSQL client, String header, String body);
    }
    public OnGetOperation mOnGetOperation;
    public void setOnGetOperation(OnGetOperation method)  {
        mOnGetOperation = method;
    }
    /**
     * Returns socketError when no callback is set or it throws.
     */
    public String setGetOperation(ClientSQL client, String header, String body) {
        try {
            if (mOnGetOperation != null)
                return mOnGetOperation.onGetOperation(client, header, body);
        } catch (Exception ex) {
            addError(Error020, ex);
        }
        return ArbSQLConst.socketError;
    }


    public interface OnClientClose {
        void onClientClose(ClientSQL client);
    }
    public OnClientClose mOnClientClose;
    public void setOnClientClose(OnClientClose method)  {
        mOnClientClose = method;
    }
    /**
     * Called by closeSocket before the socket and connection are closed, so the callback sees the
     * client with its fields still set; exceptions are logged and closing goes on.
     */
    public void setClientClose(ClientSQL client) {
        try {
            if (mOnClientClose != null)
                mOnClientClose.onClientClose(client);
        } catch (Exception ex) {
            addError(Error020, ex);
        }
    }

    }
