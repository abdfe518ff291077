package util.tasks

/**
 * 任务，T 为结果类型
 */
interface Task<T> : Runnable
