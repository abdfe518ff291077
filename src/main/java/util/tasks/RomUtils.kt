package util.tasks

/**
 * 系统属性
 */
object RomUtils {
    /**
     * Detected ROM name, null until FloatingServer detects it.
     */
    var romName: String? = null

    /**
     * The Android system property [name], empty when it is unset or cannot be read.
     */
    fun readProperty(name: String): String = runCatching {
        // SystemProperties is hidden from apps, so it is reached by reflection; any failure, a
        // null result included, yields "".
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java)
            .invoke(null, name) as String
    }.getOrDefault("")
}
