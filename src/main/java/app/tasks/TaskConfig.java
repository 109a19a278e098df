package app.tasks;

/**
 * Settings a queue hands on to every task added while it holds them.
 */
public class TaskConfig {
}
