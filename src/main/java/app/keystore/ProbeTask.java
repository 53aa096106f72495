package app.keystore;

import java.util.concurrent.Callable;

import org.slf4j.Logger;

/*
 * Runs the migration task when the guard reports it is not ready yet;
 * otherwise returns the shared "not run" result.
 */
public class ProbeTask implements Callable<MigrationStatus.Result> {

    private static final Logger log = LoggerProvider.getLogger(ProbeTask.class);

    private final MigrationGuard guard;
    private final MigrationTask task;

    public ProbeTask(MigrationGuard guard, MigrationTask task) {
        this.guard = guard;
        this.task = task;
    }

    @Override
    public MigrationStatus.Result call() throws Exception {
        if (!guard.isReady()) {
            MigrationResult result = task.execute();
            return new MigrationStatus.Result(true, result);
        }
        return MigrationStatus.NOT_RUN;
    }
}
