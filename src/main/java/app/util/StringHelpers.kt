/*
 * Static helpers, exposed to Java through @JvmStatic, that build strings with StringBuilder or
 * concatenation, put new lists into maps, do small Int, Float and UInt arithmetic, pass one array
 * or char element to a callback, and log. The helpers keep no state and none calls another, so
 * each can be used alone and in any order. A null String or other null value that is appended or
 * concatenated comes out as the text "null".
 */
package app.util

import android.os.RemoteException
import android.util.JsonReader
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import java.io.IOException
import java.lang.reflect.Type
import org.xmlpull.v1.XmlPullParser

object StringHelpers {
    /**
     * capacity only sets the size of the first buffer, so longer text still fits, but a negative
     * capacity throws NegativeArraySizeException. The builder is returned unfinished so the caller
     * can keep appending.
     */
    @JvmStatic
    fun createSizedBuilder(capacity: Int, prefix: String?, value: Long, suffix: String?) =
        StringBuilder(capacity).append(prefix).append(value).append(suffix)

    @JvmStatic
    fun createBuilder(text: String?) = StringBuilder().append(text)

    @JvmStatic
    fun createBuilderWithInt(prefix: String?, value: Int, suffix: String?) =
        StringBuilder().append(prefix).append(value).append(suffix)

    /**
     * Always stores a new empty list and replaces any value already under key. In a LinkedHashMap,
     * a replaced key keeps its first insertion position.
     */
    @JvmStatic
    fun putNewList(map: LinkedHashMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
        val list = arrayListOf<Any?>()
        map.put(key, list)
        return list
    }

    @JvmStatic
    fun putNewListInMap(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
        val list = arrayListOf<Any?>()
        map.put(key, list)
        return list
    }

    @JvmStatic
    fun logWarning(capacity: Int, prefix: String?, value: Int, tag: String?) {
        Log.w(tag, StringBuilder(capacity).append(prefix).append(value).toString())
    }

    @JvmStatic
    fun appendAll(builder: StringBuilder, prefix: String?, value: Long, suffix: String?) {
        builder.append(prefix)
        builder.append(value)
        builder.append(suffix)
    }

    @JvmStatic
    fun appendFour(
        builder: StringBuilder,
        first: String?,
        second: String?,
        third: String?,
        fourth: String?
    ) {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        builder.append(fourth)
    }

    /**
     * addend.toUInt() keeps the bits of a negative Int, and UInt addition wraps modulo 2^32, so a
     * negative addend subtracts: 5u with addend -1 adds 4294967295u and wraps to 4u.
     */
    @JvmStatic
    fun plusUInt(value: UInt, addend: Int) = (value + addend.toUInt())

    /**
     * Adds offset to the private head index of deque, then wraps the sum through the private
     * positiveMod of target. Both are reached by reflection on each call, which throws
     * NoSuchFieldException or NoSuchMethodException if those members are absent.
     */
    @JvmStatic
    fun dequeIndex(deque: ArrayDeque<*>, offset: Int, target: ArrayDeque<*>): Int {
        // head and positiveMod are private members of ArrayDeque
        val headField = ArrayDeque::class.java.getDeclaredField("head")
        headField.isAccessible = true
        val positiveMod = ArrayDeque::class.java.getDeclaredMethod("positiveMod", Int::class.javaPrimitiveType)
        positiveMod.isAccessible = true
        return positiveMod.invoke(target, headField.getInt(deque) + offset) as Int
    }

    /**
     * message and error go only to the log; the returned RemoteException has no message or cause.
     */
    @JvmStatic
    fun createRemoteException(message: String, error: Throwable): RemoteException {
        Log.e("Ads", message, error)
        return RemoteException()
    }

    /**
     * The window feature is requested right after create() and before the caller can show the
     * dialog, because a feature must be requested before the dialog's content is set.
     */
    @JvmStatic
    fun createDialogWindow(
        builder: AlertDialog.Builder,
        dialogName: String,
        featureId: Int
    ): AlertDialog {

        val dialog = builder.create()
        dialog.requestWindowFeature(featureId)

        return dialog
    }

    @JvmStatic
    fun invokeOnChar(
        sequence: CharSequence,
        index: Int,
        function: Function1<Any?, Any?>
    ) = function.invoke(sequence[index])

    /**
     * Maps value linearly by scaling its distance from start and then shifting it: value 5, start
     * 2, scale 3, offset 1 gives (5 - 2) * 3 + 1 = 10.
     */
    @JvmStatic
    fun lerp(value: Float, start: Float, scale: Float, offset: Float) = (((value - start) * scale) + offset)

    @JvmStatic
    fun sumFour(first: Int, second: Int, third: Int, fourth: Int) = (((first + second) + third) + fourth)

    /**
     * The unsigned element is boxed before it reaches the untyped callback, whose result is
     * returned. An index outside the array throws IndexOutOfBoundsException, as it does in the
     * three variants below and in invokeOnChar.
     */
    @JvmStatic
    fun invokeOnUByte(
        array: kotlin.UByteArray,
        index: Int,
        function: Function1<Any?, Any?>
    ) = function.invoke(array[index])

    @JvmStatic
    fun invokeOnUInt(
        array: kotlin.UIntArray,
        index: Int,
        function: Function1<Any?, Any?>
    ) = function.invoke(array[index])

    @JvmStatic
    fun invokeOnULong(
        array: kotlin.ULongArray,
        index: Int,
        function: Function1<Any?, Any?>
    ) = function.invoke(array[index])

    @JvmStatic
    fun invokeOnUShort(
        array: kotlin.UShortArray,
        index: Int,
        function: Function1<Any?, Any?>
    ) = function.invoke(array[index])

    @JvmStatic
    fun buildString(capacity: Int, prefix: String?, value: Int) =
        StringBuilder(capacity).append(prefix).append(value).toString()

    @JvmStatic
    fun buildMixedString(capacity: Int, prefix: String?, first: Int, infix: String?, second: Int) =
        StringBuilder(capacity).append(prefix).append(first).append(infix).append(second).toString()

    @JvmStatic
    fun buildLongString(capacity: Int, prefix: String?, value: Long, suffix: String?) =
        StringBuilder(capacity).append(prefix).append(value).append(suffix).toString()

    @JvmStatic
    @Throws(IOException::class)
    fun readNextName(reader: JsonReader) = (reader.nextName())

    /**
     * simpleName is written twice, first alone and then between infix and suffix:
     * String::class.java with infix "<" and suffix ">" gives "String<String>". The returned text
     * includes anything the builder already held.
     */
    @JvmStatic
    fun appendSimpleNames(type: Class<*>, builder: StringBuilder, infix: String?, suffix: String?) =
        builder.append(type.simpleName).append((infix + (type). simpleName + suffix)).toString()

    /**
     * Multiplies before dividing, and Int division truncates toward zero: value 7, numerator 3,
     * denominator 2, offset 1 gives 21 / 2 = 10, then 11. A zero denominator throws
     * ArithmeticException, and a product beyond Int range wraps before the division.
     */
    @JvmStatic
    fun computeScaled(value: Int, numerator: Int, denominator: Int, offset: Int) = (((value * numerator) / denominator) + offset)

    @JvmStatic
    fun concatInt(text: String?, value: Int) = (text + value)

    @JvmStatic
    fun concatIntWithSuffix(text: String?, value: Int, suffix: String?) = (text + value + suffix)

    @JvmStatic
    fun concatFragment(prefix: String?, fragment: Fragment?, suffix: String?) =
        (prefix + fragment + suffix)

    @JvmStatic
    fun concatTwo(first: String?, second: String?) = (first + second)

    @JvmStatic
    fun concatThree(first: String?, second: String?, third: String?) = (first + second + third)

    @JvmStatic
    fun concatType(prefix: String?, type: Type?) = (prefix + type)

    /**
     * This helper, like appendTwo, appendThree and appendFourToString below, changes the caller's
     * builder and returns the builder's whole text, not only the part it added.
     */
    @JvmStatic
    fun appendIntAndString(builder: StringBuilder, value: Int, suffix: String?) =
        (builder.append(value).append(suffix).toString())

    @JvmStatic
    fun appendTwo(builder: StringBuilder, first: String?, second: String?) =
        (builder.append(first).append(second).toString())

    @JvmStatic
    fun appendThree(builder: StringBuilder, first: String?, second: String?, third: String?) =
        (builder.append(first).append(second).append(third).toString())

    @JvmStatic
    fun appendFourToString(builder: StringBuilder, first: String?, second: String?, third: String?, fourth: String?) =
        (builder.append(first).append(second).append(third).append(fourth).toString())

    @JvmStatic
    fun hashAndMultiply(text: String, offset: Int, factor: Int) = ((text.hashCode() + offset) * factor)

    @JvmStatic
    fun appendPositionDescription(parser: XmlPullParser, builder: StringBuilder, suffix: String?) =
        builder.append(parser.positionDescription)
            .append(suffix).toString()

    @JvmStatic
    fun createSizedBuilderFive(
        capacity: Int,
        prefix: String?,
        first: Int,
        infix: String?,
        second: Int
    ) = (StringBuilder(capacity).append(prefix).append(first).append(infix).append(second))
}
