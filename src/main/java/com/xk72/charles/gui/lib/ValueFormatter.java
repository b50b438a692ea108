/*
 * Turns byte counts, transfer rates, durations, percentages and dates into display strings.
 * Instance methods share the DecimalFormat and DateFormat fields, while the duration methods are
 * static. Rate, duration and date output depend on the units-speed and units-time settings, which
 * are read from the CharlesContext configuration on each call.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Format textual representations of common values. */
public final class ValueFormatter {
   /**
    * Two decimals with thousands grouping, used for KB, MB, transfer rates and event rates.
    */
   private final DecimalFormat preciseFormat = new DecimalFormat("###,##0.00");
   private final DecimalFormat oneDecimalFormat = new DecimalFormat("###,##0.0");
   private final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
   private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
   private final DateFormat timeFormat = new SimpleDateFormat(" h:mm:ss.SSS a");

   public final String formatBytes(long n) {
      // Thresholds are binary: under 1024 prints the raw count and under 1048576 prints KB, e.g.
      // 1536 gives "1.50 KB". Larger values print MB.
      return n < 1024L?n + " bytes":(n < 1048576L?this.preciseFormat.format(n / 1024.0D) + " KB":this.preciseFormat.format(n / 1024.0D / 1024.0D) + " MB");
   }

   public final String formatBytesShort(long n) {
      return n < 1024L?n + " B":(n < 1048576L?this.preciseFormat.format(n / 1024.0D) + " KB":this.preciseFormat.format(n / 1024.0D / 1024.0D) + " MB");
   }

   public final String formatBytesDetailed(long n) {
      // Uses the same scale as formatBytes, but KB and MB results append the exact count, e.g.
      // "1.50 KB (1536 bytes)".
      return n < 1024L?n + " bytes":(n < 1048576L?this.preciseFormat.format(n / 1024.0D) + " KB (" + n + " bytes)":this.preciseFormat.format(n / 1024.0D / 1024.0D) + " MB (" + n + " bytes)");
   }

   public final String formatTransferRate(long bytes, long millis) {
      // With units-speed 0 the rate is bytes per second divided by 1024; otherwise it is converted
      // to bits. For example, 2048 bytes in 1000 ms gives "2.00 KB/s" or "16.38 kbit/s".
      return this.isSpeedInKilobytes()?this.preciseFormat.format(bytes / (millis / 1000.0F) / 1024.0F) + " KB/s":this.formatBitRate(bytes / (millis / 1000.0F) * 8.0F);
   }

   public final String formatTransferRate(float bytesPerSecond) {
      return this.isSpeedInKilobytes()?this.preciseFormat.format(bytesPerSecond / 1024.0F) + " KB/s":this.formatBitRate(bytesPerSecond * 8.0F);
   }

   private String formatBitRate(float bitsPerSecond) {
      // Bit rates step by 1000 rather than the 1024 used for bytes.
      return bitsPerSecond < 1000.0F?Math.round(bitsPerSecond) + " bps":(bitsPerSecond < 1000000.0F?this.preciseFormat.format(bitsPerSecond / 1000.0F) + " kbit/s":this.preciseFormat.format(bitsPerSecond / 1000000.0F) + " Mbit/s");
   }

   public final String formatPercent(double ratio) {
      // e.g. 0.125 gives "12.5%".
      return this.oneDecimalFormat.format(ratio * 100.0D) + "%";
   }

   public static String formatDuration(long duration) {
      return appendDuration(new StringBuffer(), duration).toString();
   }

   public static StringBuffer appendDuration(StringBuffer buf, long duration) {
      // Durations shorter than one second in either direction print as raw milliseconds, and so
      // does every duration when isTimeInSeconds() is true.
      if(duration < 1000L && duration > -1000L || isTimeInSeconds()) {
         buf.append(duration);
         buf.append("ms");
      } else {
         // tenths takes the 10 ms digit and hundredths the 100 ms digit. The 10 ms digit rounds
         // the shown digit: 1560 gives "1.6s", and 1960 carries into the seconds as "2.0s".
         int tenths = Math.abs((int)(duration / 10L % 10L));
         int hundredths = Math.abs((int)(duration / 100L % 10L));
         int seconds;
         // hundredths is incremented only when tenths is at least 5, because && skips the ++
         // otherwise.
         if(tenths >= 5 && ++hundredths >= 10) {
            hundredths -= 10;
            seconds = (int)(duration / 1000L);
            ++seconds;
         } else {
            seconds = (int)(duration / 1000L);
         }

         buf.append(seconds);
         buf.append('.');
         buf.append(hundredths);
         buf.append('s');
      }

      return buf;
   }

   public static String formatDurationCompact(long duration) {
      return appendDurationDetailed(new StringBuffer(), duration, false).toString();
   }

   public static String formatDurationDetailed(long duration) {
      return appendDurationDetailed(new StringBuffer(), duration, true).toString();
   }

   private static StringBuffer appendDurationDetailed(StringBuffer buf, long duration, boolean verbose) {
      if(duration < 1000L && duration > -1000L || isTimeInSeconds()) {
         buf.append(duration);
         buf.append(" ms");
      } else {
         // Rounds to two places, with the last millisecond digit rounding the 10 ms digit and
         // carrying upward. For example, 1235 gives "1.24 sec", and 1999 gives "2.00 sec", or
         // "2.00 sec (1999 ms)" when verbose.
         int ones = Math.abs((int)(duration % 10L));
         int tenths = Math.abs((int)(duration / 10L % 10L));
         int hundredths = Math.abs((int)(duration / 100L % 10L));
         int seconds = Math.abs((int)(duration / 1000L));
         if(ones >= 5) {
            ++tenths;
            if(tenths >= 10) {
               tenths -= 10;
               ++hundredths;
               if(hundredths >= 10) {
                  hundredths -= 10;
                  ++seconds;
               }
            }
         }

         buf.append(seconds);
         buf.append('.');
         buf.append(hundredths);
         // The 100 ms digit is written before the 10 ms digit, which gives the usual decimal
         // order.
         buf.append(tenths);
         buf.append(" sec");
         if(verbose) {
            buf.append(" (");
            buf.append(duration);
            buf.append(" ms)");
         }
      }

      return buf;
   }

   public final String formatEventRate(int events, long timeMillis) {
      // Events per second to two decimals, e.g. 30 events over 2000 ms gives "15.00".
      return this.preciseFormat.format(events * 1000.0D / timeMillis);
   }

   private static boolean isSpeedInKilobytes() {
      return CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getUnitsSpeed() == 0;
   }

   private static boolean isTimeInSeconds() {
      return CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().getUnitsTime() == 1;
   }

   public final String formatSavings(long n, long n2) {
      if (n2 > 0L) {
         if (n2 >= n) {
            // Either branch yields 1 - n/n2: 750 against 1000 gives "25.0%", and 1500 against 1000
            // gives "-50.0%". A non-positive n2 gives "N/A".
            return formatPercent(1.0 - (double) n / n2);
         }
         return formatPercent(-((double) n / n2 - 1.0));
      }
      return "N/A";
   }

   public final String formatDate(Date date) {
      // When isTimeInSeconds() is true, the medium date is followed by a 12-hour time with
      // milliseconds, and the pattern's leading space separates the two. Otherwise a short date
      // with a medium time is used.
      return isTimeInSeconds() ? this.dateFormat.format(date) + this.timeFormat.format(date) : this.dateTimeFormat.format(date);
   }

}
