/*
 * Configures Logger once: init registers an Android adapter whose pretty format shows thread info,
 * prints one method frame after skipping one, and tags output with TAG.
 */
package www

import android.app.Application

import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.orhanobut.logger.PrettyFormatStrategy

class KtApplication {
    companion object {
        fun init(application: Application) {
            Logger.addLogAdapter(
                AndroidLogAdapter(
                    PrettyFormatStrategy
                        .newBuilder()
                        .showThreadInfo(true)
                        .methodCount(1)
                        .methodOffset(1)
                        .tag(TAG)
                        .build()
                )
            )
            // Runs after the adapter is added, so this confirmation appears in the configured
            // format.
            ktLog("日志框架初始化完成")
        }
    }
}
