/*
 * Adapts an SQLiteStatement to PrioritizedTask. getPriority runs the statement as an update or
 * delete and returns the number of affected rows, so each call executes the SQL again. execute
 * runs it without a result.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

public final class SqliteStatementWrapper extends BaseStatement implements PrioritizedTask {
    public final SQLiteStatement statement;

    public SqliteStatementWrapper(SQLiteStatement sqLiteStatement) {
        super(sqLiteStatement);
        statement = sqLiteStatement;
    }

    @Override
    public int getPriority() {
        return statement.executeUpdateDelete();
    }

    @Override
    public void execute() {
        statement.execute();
    }
}
