package arb.mhm.arbsqlserver;

import java.net.Socket;

public class ArbSQLClass {

    public enum TypeSQL { SQLite2, ClientSQL, Web, MySQL, MSSQL, Memory }

    public enum TypeField { String, Integer, Double, DateTime, GUID, Boolean }

    public enum ConvertFile { None, MssqlToSqlite, MssqlToMySQL }

    public static class TFieldData {
        public String Name = "";
        public TypeField Type = TypeField.String;
        public String TypeText = "";
    }

    /**
     * Connection settings; the number given is the TypeSQL ordinal, so 0 is a local SQLite2 database.
     * password holds the text ArbSQLGlobal.encrypt gives (ArbDbSQL decrypts it).
     */
    public static class TConnection {
        public TypeSQL type;
        public String database = "";
        public String text = "";
        public String server = "";
        public String username = "";
        public String password = "";
        public int port = 0;
        public int timeout = 0;
        public boolean isStartSSL = false;
        public String fileName = "";

        public TConnection(int type) {
            this.type = TypeSQL.values()[type];
        }
    }

    /** One client connected to ArbSQLServer, with its own database connection. */
    public static class ClientSQL {
        public Socket socket;
        public String ip;
        public int port;
        public ArbDbSQL con;
        public boolean isTransaction = false;

        public ClientSQL(Socket socket, String ip) {
            this.socket = socket;
            this.ip = ip;
        }
    }

    /** A slot of ArbSQLClient waiting for the answer to one request (isNull: the slot is free). */
    public static class ReceiveData {
        public boolean isNull = true;
        public boolean isReceive = false;
        public String operation = "";
        public String data = "";

        public void clear() {
            isNull = true;
            isReceive = false;
            operation = "";
            data = "";
        }
    }
}
