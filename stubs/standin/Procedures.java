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
    }

    // The system procedures, by exact name (names are case-sensitive, as on the server).
    // Later: the sp_jdbc_* metadata procedures are added here; procedures made by `create procedure`
    // are kept per database in H2 and looked up in find() before these; a DBRPC request decodes its
    // PARAMFMT/PARAMS (Wire.readParamFmt/readParamValues) into Args and calls the same Procedure, which
    // then also sends output parameters (PARAMFMT/PARAMS) before RETURNSTATUS.
    private static final Map<String, Procedure> SYSTEM = Map.of("sp_mda", Procedures::spMda);

    static Procedure find(Session session, String name) {
        return SYSTEM.get(name);
    }

    /** sp_mda: the rows of the spt_mda table of the current database (mdinfo, querytype, query). */
    private static int spMda(Session session, List<Sql.Arg> args, Wire.Reply reply) throws SQLException, IOException {
        session.execute("select mdinfo, querytype, query from dbo.spt_mda order by mdinfo", reply, Wire.DONEINPROC);
        return 0;
    }
}
