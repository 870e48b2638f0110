/*
 * Runs one catalog walk against two servers, a version-12 SybaseStandIn started here and the
 * shared StandInServer reporting version 16, and expects both to give identical JDBC metadata
 * rows. The parameterized test creates two related tables, an index and a procedure. It then
 * flattens each DatabaseMetaData result through rows into '|'-joined strings for comparison. A
 * second test checks that missing objects give empty results and that metadata calls are refused
 * once the connection closes.
 */
package DalleVia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import standin.SybaseStandIn;

/** J10 database metadata, through both metadata generations: server version 12 and 16. */
class MetaDataTest {
    private static SybaseStandIn version12;

    @BeforeAll
    static void startVersion12() throws Exception {
        // The two databases given here, pubs and other, are what getCatalogs is expected to list
        // for this server.
        version12 = SybaseStandIn.start(0, 12, StandInServer.USER, StandInServer.PASSWORD, "pubs", "other");
    }

    @AfterAll
    static void stopVersion12() {
        version12.close();
    }

    static Stream<String> servers() {
        String url = StandInServer.url("");
        // The version-12 URL comes first and is the shared URL with only its port swapped. The
        // test later tells the two apart by that port.
        return Stream.of(url.replace("Port=" + StandInServer.port(), "Port=" + version12.port()), url);
    }

    /** The rows of a result, each as its columns' values joined by '|'. */
    static List<String> rows(ResultSet rs, String... columns) throws SQLException {
        // Each row is built from the named columns in order. A SQL NULL comes back from getString
        // as null, and StringBuilder writes it as the text null, as in the DECIMAL_DIGITS of
        // md_author.name.
        List<String> rows = new ArrayList<>();
        // try (rs) closes the result set once it is read, even when getString throws.
        try (rs) {
            while (rs.next()) {
                StringBuilder row = new StringBuilder();
                for (String c : columns) row.append(row.length() == 0 ? "" : "|").append(rs.getString(c));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @ParameterizedTest
    @MethodSource("servers")
    void catalogCallsDescribeTablesKeysIndexesAndProcedures(String url) throws Exception {
        try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
            s.executeUpdate("create table md_author (au_id int identity primary key, name varchar(40) not null, advance money null, born datetime null)");
            s.executeUpdate("create table md_title (title_id varchar(6) not null, au_id int not null, price money null,"
                    + " constraint pk_md_title primary key (title_id), constraint fk_md_title_author foreign key (au_id) references md_author(au_id))");
            s.executeUpdate("create index ix_md_title_price on md_title(price desc)");
            s.execute("create procedure md_titles_of @au int, @total money output as select title_id from md_title where au_id = @au");

            DatabaseMetaData md = c.getMetaData();
            assertSame(c, md.getConnection());
            assertEquals("StandIn", md.getDatabaseProductName());
            // The version label is derived from the port, so the product version must start with
            // 12.0/ or 16.0/.
            String version = url.contains("Port=" + version12.port()) ? "12" : "16";
            assertTrue(md.getDatabaseProductVersion().startsWith(version + ".0/"), md.getDatabaseProductVersion());
            assertEquals(Integer.parseInt(version), md.getDatabaseMajorVersion());
            assertEquals("26.0", md.getDriverVersion());

            assertEquals(List.of("other", "pubs"), rows(md.getCatalogs(), "TABLE_CAT"));
            // In a schema pattern _ matches exactly one character, so db_ matches dbo.
            assertEquals(List.of("dbo|pubs"), rows(md.getSchemas("pubs", "db_"), "TABLE_SCHEM", "TABLE_CATALOG"));
            assertTrue(rows(md.getSchemas(), "TABLE_SCHEM", "TABLE_CATALOG").containsAll(List.of("dbo|other", "dbo|pubs")));
            assertEquals(List.of("pubs|dbo|md_author|TABLE", "pubs|dbo|md_title|TABLE"),
                    rows(md.getTables("pubs", "dbo", "md%", new String[] {"TABLE", "VIEW"}), "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE"));
            // DATA_TYPE values are java.sql.Types codes: 4 INTEGER, 12 VARCHAR, 3 DECIMAL and 93
            // TIMESTAMP. Money is expected as precision 19 with scale 4 and datetime as 23 with 3,
            // while NULLABLE 1 with IS_NULLABLE YES marks the columns declared null.
            assertEquals(List.of("md_author|au_id|4|int identity|10|0|0|NO|YES|1", "md_author|name|12|varchar|40|null|0|NO|NO|2",
                    "md_author|advance|3|money|19|4|1|YES|NO|3", "md_author|born|93|datetime|23|3|1|YES|NO|4"),
                    rows(md.getColumns(null, null, "md_author", "%"), "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE",
                            "DECIMAL_DIGITS", "NULLABLE", "IS_NULLABLE", "IS_AUTOINCREMENT", "ORDINAL_POSITION"));
            // The column pattern pr% narrows md_title's three columns to price alone.
            assertEquals(List.of("price"), rows(md.getColumns("pubs", "dbo", "md_title", "pr%"), "COLUMN_NAME"));

            assertEquals(List.of("md_title|title_id|1|pk_md_title"), rows(md.getPrimaryKeys("pubs", "dbo", "md_title"),
                    "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ", "PK_NAME"));
            String[] key = {"PKTABLE_CAT", "PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ", "FK_NAME", "DEFERRABILITY"};
            // DEFERRABILITY 7 is importedKeyNotDeferrable. The imported keys of md_title and the
            // exported keys of md_author must give this same row.
            List<String> reference = List.of("pubs|md_author|au_id|md_title|au_id|1|fk_md_title_author|7");
            assertEquals(reference, rows(md.getImportedKeys("pubs", "dbo", "md_title"), key));
            assertEquals(reference, rows(md.getExportedKeys(null, null, "md_author"), key));
            // With unique false and approximate true, both indexes appear. TYPE 1 is
            // tableIndexClustered for the primary key, and TYPE 3 is tableIndexOther for the price
            // index, whose desc order shows as D.
            assertEquals(List.of("false|pk_md_title|1|1|title_id|A", "true|ix_md_title_price|3|1|price|D"),
                    rows(md.getIndexInfo("pubs", "dbo", "md_title", false, true), "NON_UNIQUE", "INDEX_NAME", "TYPE", "ORDINAL_POSITION",
                            "COLUMN_NAME", "ASC_OR_DESC"));
            // With unique true, only the primary key index remains.
            assertEquals(List.of("pk_md_title"), rows(md.getIndexInfo("pubs", "dbo", "md_title", true, true), "INDEX_NAME"));

            // PROCEDURE_TYPE 2 is procedureReturnsResult.
            assertEquals(List.of("pubs|dbo|md_titles_of|2"),
                    rows(md.getProcedures("pubs", null, "md%"), "PROCEDURE_CAT", "PROCEDURE_SCHEM", "PROCEDURE_NAME", "PROCEDURE_TYPE"));
            // COLUMN_TYPE 5 is procedureColumnReturn for the implicit int return value at ordinal
            // 0. COLUMN_TYPE 1 is procedureColumnIn for @au, and 2 is procedureColumnInOut for the
            // output parameter @total.
            assertEquals(List.of("md_titles_of|RETURN_VALUE|5|4|int|0", "md_titles_of|@au|1|4|int|1", "md_titles_of|@total|2|3|money|2"),
                    rows(md.getProcedureColumns("pubs", null, "md_titles_of", null), "PROCEDURE_NAME", "COLUMN_NAME", "COLUMN_TYPE",
                            "DATA_TYPE", "TYPE_NAME", "ORDINAL_POSITION"));

            ResultSet privileges = md.getTablePrivileges("pubs", "dbo", "md_title");
            // The privilege result keeps the seven standard columns, with PRIVILEGE sixth, even
            // though no rows come back.
            assertEquals(7, privileges.getMetaData().getColumnCount());
            assertEquals("PRIVILEGE", privileges.getMetaData().getColumnName(6));
            assertEquals(List.of(), rows(privileges, "TABLE_NAME"));
            // A temporary scope is requested, yet SCOPE 2, bestRowSession, is expected.
            // PSEUDO_COLUMN 1 is bestRowNotPseudo, and title_id is the primary key column.
            assertEquals(List.of("2|title_id|12|varchar|6|1"), rows(md.getBestRowIdentifier("pubs", "dbo", "md_title",
                    DatabaseMetaData.bestRowTemporary, false), "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "PSEUDO_COLUMN"));
        }
    }

    @Test
    void missingObjectsGiveNoRowsAndAClosedConnectionRefuses() throws Exception {
        Connection c = DriverManager.getConnection(StandInServer.url(""));
        DatabaseMetaData md = c.getMetaData();
        // the server's error for an unknown database is not the metadata layer's: no rows
        assertEquals(List.of(), rows(md.getTables("nodb", null, null, null), "TABLE_NAME"));
        // An unknown procedure or table also yields an empty result rather than an error.
        assertEquals(List.of(), rows(md.getProcedureColumns(null, null, "no_such_procedure", null), "COLUMN_NAME"));
        assertEquals(List.of(), rows(md.getBestRowIdentifier(null, "dbo", "no_such_table", DatabaseMetaData.bestRowSession, true), "COLUMN_NAME"));
        // getTypeInfo is not implemented and signals this with SQLFeatureNotSupportedException.
        assertThrows(SQLFeatureNotSupportedException.class, md::getTypeInfo);
        c.close();
        // After close, metadata calls fail with SQLState 08003, the standard code for a connection
        // that does not exist, and getMetaData itself is refused.
        SQLException e = assertThrows(SQLException.class, () -> md.getTables(null, null, "%", null));
        assertEquals("08003", e.getSQLState());
        assertThrows(SQLException.class, c::getMetaData);
    }
}
