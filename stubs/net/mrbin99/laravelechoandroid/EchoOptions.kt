// Stand-in for LaravelEchoAndroid's EchoOptions: the socket server to connect to.
package net.mrbin99.laravelechoandroid

class EchoOptions {
    var host: String = ""
}
