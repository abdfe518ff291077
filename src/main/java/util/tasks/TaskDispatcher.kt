package util.tasks

/**
 * 任务调度器
 */
abstract class TaskDispatcher
