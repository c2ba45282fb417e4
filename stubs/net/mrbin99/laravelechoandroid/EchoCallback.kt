// Stand-in for LaravelEchoAndroid (net.mrbin99.laravelechoandroid), not served by any registry:
// the callback of a connection or an event, given the event's arguments.
package net.mrbin99.laravelechoandroid

fun interface EchoCallback {
    fun call(vararg args: Any?)
}
