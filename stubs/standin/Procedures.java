// Stand-in for the Sybase ASE server used by the tests and the README; not part of the driver.
// The stored procedures the stand-in knows, looked up by `exec name ...` (and later by DBRPC).
package standin;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

final class Procedures {
    private Procedures() {
    }

    /** A procedure: sends its results (ending each with DONEINPROC) and returns its return status. */
    interface Procedure {
        int call(Session session, List<Sql.Arg> args, Wire.Reply reply) throws SQLException, IOException;

        /** Sends the output parameters of the call (PARAMFMT + PARAMS), after its return status; none here. */
        default void sendOutputs(Wire.Reply reply) throws IOException {
        }
    }

    // The system procedures, by exact name (names are case-sensitive, as on the server).
    // The sp_jdbc_* catalog procedures are Catalog's. Procedures made by `create procedure`
    // (StoredProcedures) are looked up in find() before these, for a language exec and a DBRPC alike.
    private static final Map<String, Procedure> SYSTEM = Map.of("sp_mda", Procedures::spMda);

    static Procedure find(Session session, String name) {
        Procedure stored = StoredProcedures.find(session, name);
        return stored != null ? stored : SYSTEM.getOrDefault(name, Catalog.PROCEDURES.get(name));
    }

    /** sp_mda: the rows of the spt_mda table of the current database (mdinfo, querytype, query). */
    private static int spMda(Session session, List<Sql.Arg> args, Wire.Reply reply) throws SQLException, IOException {
        session.execute("select mdinfo, querytype, query from dbo.spt_mda order by mdinfo", reply, Wire.DONEINPROC);
        return 0;
    }
}
