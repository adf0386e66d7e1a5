package cn.valviren.yunqian.core.audio

import android.media.AudioAttributes
import android.media.MediaPlayer
import java.io.File

/**
 * 语音播放器——包装 [MediaPlayer]。
 *
 * 支持播放网络地址和本地文件路径。
 */
class VoicePlayer {

    private var mediaPlayer: MediaPlayer? = null
    private var onCompletionListener: (() -> Unit)? = null

    /**
     * 设置播放完成回调。
     */
    fun setOnCompletion(listener: (() -> Unit)?) {
        onCompletionListener = listener
    }

    /**
     * 播放指定地址的音频。播放失败时同样触发完成回调。
     *
     * @param url 音频地址（网络地址或本地文件路径）
     */
    fun play(url: String) {
        // Release any previous player first so only one MediaPlayer exists and the old clip's
        // completion cannot fire later.
        stop()
        val player = MediaPlayer()
        try {
            mediaPlayer = player.apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
                setDataSource(url)
                setOnCompletionListener {
                    onCompletionListener?.invoke()
                }
                // prepare() is synchronous, so for a network address this blocks the calling
                // thread until the source is ready.
                prepare()
                start()
            }
        } catch (e: Exception) {
            // A failure at any step releases the new player and also reports completion, so a
            // caller waiting on the callback is never left waiting.
            player.release()
            onCompletionListener?.invoke()
        }
    }

    /**
     * 播放本地文件。
     *
     * @param file 本地文件
     */
    fun playLocal(file: File) {
        play(file.absolutePath)
    }

    /** 是否正在播放 */
    fun isPlaying(): Boolean = mediaPlayer?.isPlaying == true

    /** 停止播放并释放资源 */
    fun stop() {
        try {
            mediaPlayer?.apply {
                // Clear the listener before stopping so stop() never triggers the completion
                // callback.
                setOnCompletionListener(null)
                stop()
                release()
            }
        } catch (_: Exception) {}
        // Cleared even if stop or release threw, so isPlaying() then returns false.
        mediaPlayer = null
    }
}
