/*
 * Keeps a first-in, first-out task queue that is created on first use and drained one task per
 * call, plus a use counter that can trigger shutdown.
 */
package util.tasks

import kotlinx.coroutines.internal.ArrayQueue

/**
 * 事件循环
 */
internal abstract class EventLoop : TaskDispatcher() {
    var useCount: Long = 0
    var shuttingDown = false
    open fun shutdown() {}

    /**
     * 任务队列
     */
    var taskQueue: ArrayQueue<Task<*>>? = null

    /**
     * 推送任务
     */
    fun enqueue(task: Task<*>) {
        // addLast returns Unit, so the elvis branch runs only while the queue is still null; it
        // then creates the queue holding this task.
        taskQueue?.addLast(task) ?: run {
            taskQueue = ArrayQueue<Task<*>>().apply {
                addLast(task)
            }
        }
    }

    /**
     * 处理下个任务
     */
    fun processNextTask(): Boolean {
        // Removes and runs the oldest task, returning false when the queue is null or empty.
        return taskQueue?.removeFirstOrNull()?.run {
            this.run()
            true
        } ?: false
    }

    /**
     * 减少用例
     */
    fun decrementUseCount() {
        // Subtracts one from the upper 32 bits; for example 1 shl 32 drops to 0, and if
        // shuttingDown is set, shutdown runs.
        useCount -= (1L shl 32)
        if (useCount > 0) return
        if (shuttingDown) {
            shutdown()
        }
    }
}
