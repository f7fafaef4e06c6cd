/*
 * Copies the audio track of a media file into a new MPEG-4 file without decoding it.
 * MediaExtractor picks the audio track and MediaMuxer writes each compressed sample into the
 * output. Before copying, it measures the spacing between two early samples and gives the written
 * samples evenly spaced timestamps based on that spacing. The outcome reaches the optional
 * ResultListener as true or false, and the extractor is released at the end of the method.
 */
package app.callshow.phone

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.math.abs

object CallSeparator {

    /**
     * @param sourcePath  待提取的视频文件路径
     * @param outputPath  分离后的音频文件输出路径
     * @param listener    结果通知
     */
    fun separateAudio(sourcePath: String?, outputPath: String?, listener: ResultListener?) {
        val sourceFile = File(sourcePath)

        val mediaExtractor = MediaExtractor()
        try {
            mediaExtractor.setDataSource(sourceFile.absolutePath)
        } catch (e: IOException) {
            e.printStackTrace()
            mediaExtractor.release()
            listener?.onResult(false)
            return
        }
        // The last audio track found wins. With none, this stays 0 and mediaFormat is null, so the
        // !! below throws and the listener gets false.
        var audioTrack = 0
        val mediaFormat = mediaExtractor.run {
            var audioFormat: MediaFormat? = null
            for (i in 0 until trackCount) {
                val trackFormat: MediaFormat = getTrackFormat(i)
                val mime = trackFormat.getString(MediaFormat.KEY_MIME)
                if (mime?.contains("audio") == true) {
                    audioTrack = i
                    audioFormat = trackFormat
                }
            }
            audioFormat
        }
        val output = File(outputPath)
        if (output.exists()) {
            output.delete()
        } else {
            output.parentFile.mkdirs()
            output.createNewFile()
        }
        try {
            // getInteger throws when the format has no max input size, which ends in the generic
            // catch and a false result, as the missing-track case does.
            val maxInputSize = mediaFormat!!.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
            ByteBuffer.allocate(maxInputSize)
            mediaExtractor.selectTrack(audioTrack)
            val trackFormat = mediaExtractor.getTrackFormat(audioTrack)
            if (!output.exists()) {
                if (!output.parentFile.exists()) {
                    output.parentFile.mkdirs()
                }
                if (!output.createNewFile()) {
                    Log.e("CallSeparator", "音频文件创建失败")
                }
            }
            val mediaMuxer = MediaMuxer(outputPath!!, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)

            val writeAudioTrackIndex = mediaMuxer.addTrack(trackFormat)
            mediaMuxer.start()

            // Each sample is read into this one 500 KiB buffer and written from it before the next
            // read.
            val byteBuffer = ByteBuffer.allocate(500 * 1024)
            val bufferInfo = MediaCodec.BufferInfo()
            var time = 0L
            // Measures the gap between two consecutive sample times to use as a fixed per-sample
            // duration, first skipping the current sample when its flags equal exactly the sync
            // flag; for sample times 0 and 23219 µs, time becomes 23219.
            mediaExtractor.run {
                readSampleData(byteBuffer, 0)
                if (sampleFlags == MediaExtractor.SAMPLE_FLAG_SYNC) {
                    advance()
                }
                readSampleData(byteBuffer, 0)
                var firstSampleTime = sampleTime
                advance()
                readSampleData(byteBuffer, 0)
                var secondSampleTime = sampleTime
                time = abs(secondSampleTime - firstSampleTime)

                unselectTrack(audioTrack)
                selectTrack(audioTrack)
            }
            while (true) {
                var sampleSize = mediaExtractor.readSampleData(byteBuffer, 0)
                // A negative size means the extractor has no more samples for the selected track.
                if (sampleSize < 0) {
                    break
                }
                bufferInfo.size = sampleSize
                // The flags are read before advance(), so they are the written sample's own.
                bufferInfo.flags = mediaExtractor.sampleFlags
                mediaExtractor.advance()
                bufferInfo.offset = 0
                // Timestamps are synthesised, not copied: the fresh BufferInfo starts at 0, so
                // with time 23219 the samples get 23219, 46438, 69657 and so on.
                bufferInfo.presentationTimeUs += time

                mediaMuxer.writeSampleData(writeAudioTrackIndex, byteBuffer, bufferInfo)
            }

            // The muxer is stopped before it is released, and the listener hears true only after
            // both steps.
            mediaMuxer.stop()
            mediaMuxer.release()

            mediaExtractor.release()
            Log.e("CallSeparator", "提取成功")
            listener?.onResult(true)
        } catch (e: FileNotFoundException) {
            Log.e("CallSeparator", "separate: 错误原因=$e")
            e.printStackTrace()
            listener?.onResult(false)
        } catch (e: Exception) {
            Log.e("CallSeparator", "separate: 222错误原因=$e")
            e.printStackTrace()
            listener?.onResult(false)
        }
        // Also reached after either catch, so a failure inside the try still releases the
        // extractor.
        mediaExtractor.release()
    }

    /**
     * Receives true after the muxer stops and is released, and false when the file cannot be read
     * or holds no audio track, or muxing fails.
     */
    interface ResultListener {

        fun onResult(success: Boolean?)
    }
}
