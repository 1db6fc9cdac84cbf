/*
 * Provides an Android client that sends SQL and other requests over a socket to a server and waits
 * for the matching replies. open() probes the host, connects, and starts a background reader
 * thread. Each request gets a fresh GUID key and one of 1000 reusable slots in receiveData.
 * sendClient claims a slot, writes a framed message and polls the slot, while the reader thread
 * parses incoming frames and writes each reply into the slot whose key matches. Frames keyed with
 * ArbSQLGlobal.nullGUID are server-pushed operations handed to the OnGetOperation listener
 * instead. isContact is the shared connection flag: sendClient checks it before sending, and its
 * polling loops stop once closeClient clears it.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ArbSQLClient extends ArbSQLClientBase {
    private Context activity;
    /**
     * Socket read timeout in milliseconds, set on the socket in open().
     */
    public int timeout;
    private final String Error001="ErrorClient001";
    private final String Error003="ErrorClient003";
    private final String Error004="ErrorClient004";
    private final String Error005="ErrorClient005";
    private final String Error006="ErrorClient006";
    private final String Error009="ErrorClient009";
    private final String Error013="ErrorClient013";
    private final String Error014="ErrorClient014";
    private final String Error015="ErrorClient015";
    private final String Error016="ErrorClient016";
    private final String Error017="ErrorClient017";
    private final String Error018="ErrorClient018";
    private final String Error020="ErrorClient020";
    private final String Error022="ErrorClient022";
    private final String Error023="ErrorClient023";
    private final String Error024="ErrorClient024";
    private final String Error025="ErrorClient025";
    private final String Error026="ErrorClient026";
    private final String Error027="ErrorClient027";
    private final String Error028="ErrorClient028";
    private final String Error029="ErrorClient029";
    private final String Error030="ErrorClient030";
    private final String Error033="ErrorClient033";
    private final String Error034="ErrorClient034";
    private final String Error035="ErrorClient035";
    private final String Error036="ErrorClient036";
    private final String Error038="ErrorClient038";
    /**
     * Connection flag shared between caller threads and the reader thread; the public request
     * methods and sendClient refuse to send while it is false.
     */
    public boolean isContact=false;
    /**
     * When false, addMes and addError drop their output; the direct ArbGlobal.addError call in the
     * reader thread is not affected.
     */
    public boolean isMesError=true;
    private Socket socket;
    private String serverName="";
    private String databaseName="";
    private String userName="";
    private String password="";
    /**
     * Port used both by the reachability probe and by the real socket; a constructor argument of 0
     * keeps this default of 3309.
     */
    private int portClient=3309;
    /**
     * Slot table pairing each outstanding request key with its reply; its length of 1000 caps how
     * many requests can wait at once.
     */
    private ArbSQLClass.ReceiveData[] receiveData;
    /**
     * Static, so it sets the reply wait limit for every client instance at once.
     */
    public static boolean isBigSync = true;
    //-------------------------------------------------------------------

    /**
     * Constracter Class
     * @param activity
     * @param serverName
     * @param databaseName
     * @param userName
     * @param password
     * @param portClient
     * @param timeout
     */
    public ArbSQLClient (Context activity, String serverName, String databaseName, String userName, String password, int portClient,int timeout)
    {
        try {
            this.timeout = timeout;
            // Example: -1 becomes 300000 ms, any other value of 0 or less becomes 30000 ms, and
            // 5000 stays 5000.
            if(timeout==-1)
                this.timeout = 300000;
            if(this.timeout<=0)
                this.timeout = 30000;
            ArbGlobal.addMes("timeout: "+this.timeout);
            if(portClient!=0)
                this.portClient = portClient;
            this.activity=activity;
            this.serverName=serverName;
            this.databaseName=databaseName;
            this.userName=userName;
            this.password=password;
            // Every slot is allocated once here and reused by later requests, so sendClient never
            // allocates slots.
            receiveData=new ArbSQLClass.ReceiveData[1000];
            for(int i=0;i<receiveData.length;i++) {
                receiveData[i] = new ArbSQLClass.ReceiveData();
            }
            // Resets each slot through ReceiveData.clear before the first request can claim one.
            clearReceive();
        }
        catch (Exception ex) {
            addError(Error001,ex);
        }
    }
    //-------------------------------------------------------------------
    /**
     * clear Receive buffer.
     */
    public void clearReceive() {
        try {
            for (int i = 0; i < receiveData.length; i++) {

                receiveData[i].clear();
            }
        }
        catch (Exception ex) {
            addError(Error001,ex);
        }
    }
    //-------------------------------------------------------------------
    /**
     * Add to message array.
     * @param mes
     */
    private void addMes(String mes) {
        if(isMesError)
            ArbSQLGlobal.addMes(mes);
    }
    //-------------------------------------------------------------------
    /**
     * Add to error array.
     * @param error
     * @param ex
     */
    private void addError(String error,Exception ex) {
        if(isMesError)
            ArbSQLGlobal.addError(error, ex);
    }

    /**
     * Makes a throwaway connection with a connect timeout and closes it at once, returning false
     * on any exception, such as refusal, an unknown host or a timeout. This lets open() give up
     * after timeOutMille instead of blocking on a plain connect.
     */
    private boolean checkSocket(String host,int timeOutMille)
    {
        try
        {
            java.net.Socket sock = new java.net.Socket();
            java.net.SocketAddress sockaddr = new java.net.InetSocketAddress(host, portClient);

            sock.connect(sockaddr, timeOutMille);
            sock.close();
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    //-------------------------------------------------------------------
    /**
     * Open Client Connection in Server
     * @return boolean
     */
    public boolean open() {

        addMes("Open Client");
        try {
            // Drops slot state left over from an earlier connection before the new reader thread
            // starts.
            clearReceive();
            if(!checkSocket(serverName,5000)){
                return false;
            }

            // This second connection has no connect timeout of its own; it relies on the probe
            // having just reached the host.
            socket = new Socket(serverName,portClient);
            // Applies to reads: if the server sends nothing for timeout ms, readLine in the reader
            // thread throws, and that thread then closes the client.
            socket.setSoTimeout(timeout);
            // Set before the reader starts, so requests may be sent as soon as open() returns.
            isContact=true;
            receiveClient();
            return true;
        } catch (Exception ex) {
            addError(Error001,ex);
            return false;
        }
    }
    //-------------------------------------------------------------------
    /**
     * Receive Data from Server.
     */
    private void receiveClient() {
        // Reader thread. The anonymous-class fields keep parse state across lines, and str buffers
        // text until a complete frame has arrived, because one frame may span several readLine
        // calls. Lines are joined without their line breaks.
        Thread thread = new Thread() {
            int i,i1;
            String  str="",str1,str2,key;
            String sLine = "";
            @Override
            public void run() {
                try {
                    BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    while ((sLine = input.readLine()) != null) {
                        str = str + sLine;
                        i = str.indexOf(ArbSQLConst.socketEnd);
                        // Parsing starts only once an end marker is present and not at index 0.
                        // Each line read handles at most one frame.
                        if(i>0) {
                            i = str.indexOf(ArbSQLConst.socketStart);
                            i1= str.indexOf(ArbSQLConst.socketEnd);
                            // Skips the 8-character start marker. Example: for start marker +
                            // "K1;x;y" + end marker, str1 becomes "K1;x;y", key "K1" and str2
                            // "x;y".
                            str1 = str.substring(i + 8, i1);
                            i = str1.indexOf(";");
                            key = str1.substring(0, i).trim();
                            str2 = str1.substring(i + 1, str1.length());
                            // Frames whose key equals nullGUID answer no request; they carry an
                            // operation from the server.
                            if(key.equals(ArbSQLGlobal.nullGUID)) {
                                receiveOperation(str2);
                            }
                            else {
                                receiveData(key, str2);
                            }
                            // Removes the handled frame, including its 8-character end marker, and
                            // keeps any text after it for the next frame.
                            str = str.substring(i1+8, str.length());
                        }

                    }
                    // readLine returned null, so the server ended the stream.
                    addMes("receiveClient: Close");
                    closeClient();
                }
                catch (Exception ex) {
                    // A read timeout or socket error lands here; closing the socket from
                    // closeClient also does, and the second closeClient call then finds socket
                    // null and fires no second close event.
                    closeClient();
                    ArbGlobal.addError(Error033, ex,false);
                    ArbSQLGlobal.showMesC(activity,R.string.arb_disconnect_server);
                }
            }
        };
        thread.start();
    }
    //-------------------------------------------------------------------
    /**
     * close Client and clear Receive array.
     */
    public void closeClient() {
        try{
            // Cleared first, so any sendClient poll sees the drop on its next check and returns
            // the error marker.
            isContact = false;
            clearReceive();
            addMes("CloseClient");
            if(socket!=null){
                socket.close();
                socket=null;
                // Only fires when a socket was still open, so repeated closes notify the listener
                // once.
                setClientClose();
            }
        }
        catch (Exception ex) {
            addError(Error003,ex);
        }
    }
    //-------------------------------------------------------------------
    /**
     * Run Operation when Get Operation from Client.
     * @param data
     */
    private void receiveOperation(String data) {
        try {
            // Splits "operation;payload" at the first ';'. Input without ';' makes indexOf return
            // -1, so substring throws and the error is logged as Error016.
            int i=data.indexOf(";");
            String operation =data.substring(0,i).trim();
            String str2=data.substring(i+1,data.length());
            // The listener's return value is not used here.
            setGetOperation(operation,str2);
        }
        catch (Exception ex) {
            addError(Error016,ex);
        }
    }
    //-------------------------------------------------------------------
    /**
     * Receive Data From Server.
     * @param operation
     * @param data
     */
    private void receiveData(String operation,String data) {
        try {
            // Finds the first slot that is claimed, still unanswered and holds the same key. A
            // reply whose slot was already freed, for example after a wait timeout, matches
            // nothing and is logged and dropped.
            for (int i = 0; i < receiveData.length; i++) {
                if (receiveData[i].isNull || receiveData[i].isReceive)
                    continue;
                if (receiveData[i].operation.equals(operation)) {
                    receiveData[i].data = data;
                    receiveData[i].isReceive = true;
                    return;
                }
            }
            addMes("------------operation: Error");
        }
        catch (Exception ex) {
            addError(Error004,ex);
        }
    }
    //-------------------------------------------------------------------
    /**
     * Run Select Query in Server and Return Cursor.
     * @param query
     * @return ArbCursor
     * @throws Exception ErrorClient024
     * @throws Exception ErrorClient028
     */
    public ArbCursor rawQuery(String query) throws Exception{
        if(!isContact){
            addMes("Exception: "+Error028);
            throw new Exception(Error028);
        }
        String str=sendClient(ArbSQLConst.socketSelect, query);
        // The error marker, the error marker followed by ';', and an empty reply all count as
        // failure.
        if(str.equals(ArbSQLConst.socketError)||str.equals(ArbSQLConst.socketError + ";")||str.equals("")){
            throw new Exception(Error024);
        }
        // The raw reply text is handed to ArbCursor to parse.
        return new ArbCursor(str);
    }
    //-------------------------------------------------------------------
    /**
     * Return Image from Server.
     * @param imageName
     * @return String
     * @throws Exception ErrorClient023
     * @throws Exception ErrorClient029
     */
    public String getImage(String imageName) throws Exception {
        if(!isContact){
            addMes("Exception: "+Error029);
            throw new Exception(Error029);
        }
        String str=sendClient(ArbSQLConst.socketImage, imageName);
        // Only an exact error marker is rejected; any other reply is returned unchanged.
        if(str.equals(ArbSQLConst.socketError)){
            addMes("Exception: "+Error023);
            throw new Exception(Error023);
        }
        return str;

    }
    //-------------------------------------------------------------------
    /**
     * Send Operation to Server.
     * @param operation
     * @param data
     * @return String
     * @throws Exception ErrorClient030
     * @throws Exception ErrorClient038
     */
    public String sendOperation(String operation,String data) throws Exception {
        if(!isContact){
            addMes("Exception: "+Error034);
            throw new Exception(Error030);
        }
        String str = sendClient(operation, data);
        if(str.equals(ArbSQLConst.socketError)) {
            addMes("ErrorClient038: " + str);
            throw new Exception(Error038);
        }
        return str;
    }
    //-------------------------------------------------------------------
    /**
     * Execute Insert, Update and Delete query in Server
     * @param query
     * @return boolean
     * @throws Exception ErrorClient013
     * @throws Exception ErrorClient034
     */
    public boolean sendExecSQL(String query) throws Exception{
        if(!isContact){
            addMes("Exception: "+Error034);
            throw new Exception(Error034);
        }
        String str=sendClient(ArbSQLConst.socketExecSQL, query);
        // Anything but the OK marker, with or without a trailing ';', raises Error013.
        if(!isOk(str)){
            addMes("ErrorClient013: "+str);
            throw new Exception(Error013);
        }

        return true;
    }
    //-------------------------------------------------------------------
    /**
     * Begin Transaction on Database.
     * @return boolean
     */
    public boolean beginTransaction(){
        // The transaction calls send the command with an empty payload and report failure as false
        // rather than throwing; when not connected, sendClient returns the error marker, so they
        // return false.
        String str=sendClient(ArbSQLConst.socketBeginTransaction+";");
        return isOk(str);
    }
    //-------------------------------------------------------------------
    /**
     * End Transaction on Database
     * @return boolean
     */
    public boolean endTransaction(){
        String str=sendClient(ArbSQLConst.socketEndTransaction+";");
        return isOk(str);
    }
    //-------------------------------------------------------------------
    /**
     * Successful Transaction on Database.
     * @return boolean
     */
    public boolean setTransactionSuccessful(){
        String str=sendClient(ArbSQLConst.socketSuccessfulTransaction+";");
        return isOk(str);
    }
    //-------------------------------------------------------------------
    /**
     * Is Operation run.
     * @param str
     * @return true.
     */
    public boolean isOk(String str) {
        // A null reply, such as a missing one, counts as not OK.
        if(str==null)
            return false;
        try {
            str=str.trim();
            // Trimming first means surrounding whitespace is ignored, so socketOK or socketOK +
            // ";" with spaces around it still passes.
            return (str.equals(ArbSQLConst.socketOK)|| str.equals(ArbSQLConst.socketOK+";"));
        }
        catch (Exception ex) {
            addError(Error026,ex);
            return false;
        }
    }
    //-------------------------------------------------------------------
    /**
     * Run Insert Query on Execute statementExecuteInsert on Server.
     * @param query
     * @throws Exception ErrorClient014
     * @return boolean
     */
    @Override
    public boolean statementExecuteInsert(String query) throws Exception{
        // The base implementation runs before the connection check.
        super.statementExecuteInsert(query);
        if(!isContact){
            addMes("Exception: "+Error035);
            throw new Exception(Error035);
        }
        String str=sendClient(ArbSQLConst.socketStatementExecuteInsert, query);
        if(!isOk(str)){
            addMes("ErrorClient014: '"+str+"'");
            throw new Exception(Error014);
        }
        return true;
    }
    //-------------------------------------------------------------------
    /**
     * Run Query on Execute statementExecute on Server.
     * @param query
     * @throws Exception ErrorClient015
     * @return boolean
     */
    @Override
    public boolean statementExecute(String query) throws Exception{
        super.statementExecute(query);
        if(!isContact){
            addMes("Exception: "+Error036);
            throw new Exception(Error036);
        }
        String str=sendClient(ArbSQLConst.socketStatementExecute, query);
        if(!isOk(str)){
            addMes("ErrorClient015: "+str);
            throw new Exception(Error015);
        }
        return true;
    }
    //-------------------------------------------------------------------
    /**
     * Send Operation to Server and Receive Data.
     * @param operation
     * @param data
     * @return String
     */
    private String sendClient(String operation,String data){
        // Builds the request body "operation;data"; the receiving side can split it at the first
        // ';'.
        return sendClient(operation+";"+data);
    }

    /**
     * Send Operation to Server and Receive Data.
     * @param operation
     * @return String
     */
    private String sendClient(String operation){
        // maxWait and both wait counters count polls, not milliseconds; index stays -1 until a
        // slot is claimed.
        int maxWait = 0, index = -1, waited = 0, waitedNoSleep = 0;
        String key,data;
        try {
            // A fresh key per request is what the reader thread matches the reply against.
            key=ArbSQLGlobal.newGuid();
            if(!isContact) {
                addMes(Error027);
                return ArbSQLConst.socketError;
            }
            // The lock covers only finding and claiming a free slot, so two callers cannot take
            // the same one. After isNull is false the slot belongs to this call, and the rest of
            // the setup touches only that slot.
            synchronized (receiveData) {
                for(int i=0;i<receiveData.length;i++){
                    if(receiveData[i].isNull){
                        index=i;
                        break;
                    }
                }
                if(index==-1) {
                    addMes(Error022);
                    return ArbSQLConst.socketError;
                }
                receiveData[index].isNull=false;
            }

            // Reset before writing, so an early reply is not lost; data defaults to the error
            // marker in case nothing usable arrives.
            receiveData[index].isReceive=false;
            receiveData[index].operation=key;
            receiveData[index].data=ArbSQLConst.socketError;
            // Example: key K and body "select;Q" are sent as start marker + "K;select;Q" + end
            // marker + "\n". The newline lets the reader's readLine return the frame.
            operation=ArbSQLConst.socketStart +key+";"+operation+ArbSQLConst.socketEnd;

            operation=operation+ "\n";
            DataOutputStream outToServer = new DataOutputStream(socket.getOutputStream());
            // Sent as UTF-8 bytes through a new DataOutputStream on the socket's output stream.
            byte[] bytes = operation.getBytes("UTF-8");
            outToServer.write(bytes,0,bytes.length);
            // Each poll pauses through sleepThread(1, ...), so the wait is about 100000 polls, or
            // 10000 polls when isBigSync is false.
            maxWait=100000;
            if(!isBigSync){
                maxWait=10000;
            }
            boolean Error=false;
            try {
                while (!receiveData[index].isReceive ){
                    waited++;
                    sleepThread(1, operation);
                    // A dropped connection is noticed on the next poll.
                    if(!isContact){
                        addMes("ErrorClient018");
                        // Every early exit frees the slot so later requests can reuse it; a late
                        // reply for this key is then dropped by receiveData.
                        receiveData[index].isNull=true;
                        return ArbSQLConst.socketError;
                    }
                    else if(waited>maxWait){
                        addMes("ErrorClient009");
                        receiveData[index].isNull=true;
                        return ArbSQLConst.socketError;
                    }

                }
            }
            catch (Exception ex) {
                addError(Error005,ex);
                Error=true;
            }
            // Used only when sleeping threw: the same wait runs again without pauses, with its own
            // counter and the same limit.
            if(Error) {
                // Sleeping failed, so keep polling without a pause
                try {
                    while (!receiveData[index].isReceive) {
                        waitedNoSleep++;
                        if(!isContact){
                            addMes("ErrorClient016");
                            receiveData[index].isNull=true;
                            return ArbSQLConst.socketError;
                        }
                        else if(waitedNoSleep>maxWait){
                            addMes("ErrorClient025");
                            receiveData[index].isNull=true;
                            return ArbSQLConst.socketError;
                        }

                    }
                }
                catch (Exception ex) {
                    addError(Error017,ex);
                }
            }
            // The reply is copied before the slot is freed, because another caller may claim and
            // overwrite the slot once isNull is true.
            data=receiveData[index].data;

            receiveData[index].isNull=true;
            return data;

        } catch (Exception ex) {
            addError(Error006, ex);
            // index stays -1 if the failure came before a slot was claimed, and then there is
            // nothing to free.
            if(index!=-1)
                receiveData[index].isNull=true;
            return ArbSQLConst.socketError;
        }

    }
    /**
     * Hands the pause to ArbGlobal.sleepThread.
     */
    private void sleepThread(long l, String operation) {
        ArbGlobal.sleepThread(l);
    }

    //-------------------------------------------------------------------
    /**
     * Run ExecSQL In Server, Alias for SendExecSQL Method
     * @param sql
     * @throws Exception ErrorClient013
     */
    public void execSQL(String sql) throws Exception { sendExecSQL(sql); }
    //-------------------------------------------------------------------
    /**
     * Create ArbStatement for Execute SQL Statement;
     * @param sql
     * @return ArbStatement
     */
    public ArbStatement compileStatement(String sql) throws Exception {
        // The statement gets this client, so it can send its SQL through this connection.
        return new ArbStatement(this, sql);
    }
    //-------------------------------------------------------------------

    public OnGetOperation mOnGetOperation;
    public interface OnGetOperation {
        public String onGetOperation(String operation,String data);
    }
    public void setOnGetOperation(OnGetOperation onGetOperation) {
        mOnGetOperation=onGetOperation;
    }
    /**
     * Returns the listener's answer, or the error marker when no listener is set or it throws.
     */
    public String setGetOperation(String operation,String data) {
        try {
            if (mOnGetOperation != null)
                return mOnGetOperation.onGetOperation(operation,data);
        } catch (Exception ex) {
            addError(Error020, ex);
        }
        return ArbSQLConst.socketError;
    }
    //-------------------------------------------------------------------
    public OnClientClose mOnClientClose;
    public interface OnClientClose {
        public void onClientClose();
    }
    public void setOnClientClose(OnClientClose onClientClose) {
        mOnClientClose=onClientClose;
    }
    public void setClientClose() {
        if (mOnClientClose != null)
            mOnClientClose.onClientClose();
    }
    //-------------------------------------------------------------------
    public boolean isClosed() {
        return !isContact;
    }
    /**
     * Re-runs open(): it probes again, opens a new socket and starts another reader thread.
     */
    public boolean reconnect() {
        return open();
    }
}
