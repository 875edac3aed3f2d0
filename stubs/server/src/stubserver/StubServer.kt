// Stand-in for the agent app's REST backend (which can't be had here), for tests and the start command; not part of the app.
package stubserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class StubServer(dataFile: String = "stubs/server/data.json") {
    private val gson = Gson()
    val db: Db = gson.fromJson(File(dataFile).readText(), Db::class.java)
    private val filesDir = File(File(dataFile).absoluteFile.parentFile, "files")
    private val sessions = HashMap<String, Agent>()
    private val resetTokens = HashMap<String, String>()
    private val now = LocalDateTime.now().withNano(0)
    private val current = YearMonth.from(now)
    private val indonesia = Locale.forLanguageTag("id-ID")
    private lateinit var server: HttpServer
    var lastResetLink: String? = null

    val port: Int get() = server.address.port
    val url: String get() = "http://127.0.0.1:$port/gmi-api-v2/api/agent/"

    fun start(port: Int = 0): StubServer {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { handle(it) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    private class Resp(val rc: String, val rm: String, val data: Any? = null)

    private fun ok(data: Any? = null, rm: String = "Success") = Resp("0", rm, data)
    private fun fail(rm: String) = Resp("1", rm)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val file = File(filesDir, path.substringAfterLast("/"))
        if (path.startsWith("/files/") && file.isFile) {
            ex.responseHeaders.add("Content-Type", "image/png")
            ex.sendResponseHeaders(200, file.length())
            ex.responseBody.use { it.write(file.readBytes()) }
            return
        }
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val agent = sessions[ex.requestHeaders.getFirst("Authorization") ?: ""]
        val resp = try {
            answer(path.removePrefix("/gmi-api-v2/api/agent/"), query, body, agent)
        } catch (e: Exception) {
            fail(e.toString())
        }
        val bytes = gson.toJson(resp).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun answer(path: String, q: Map<String, String>, body: String, agent: Agent?): Resp {
        val b = (if (body.isBlank()) null else gson.fromJson(body, Map::class.java)) ?: emptyMap<Any, Any>()
        fun s(key: String) = b[key]?.toString() ?: ""
        when (path) {
            "account/check_version" -> return ok(db.version)
            "account/periode_arisan" -> return winOffsets().filter { it <= 0 }.maxOrNull()
                ?.let { ok(mapOf("setPeriodeTerakhir" to periode(it))) } ?: fail("Belum ada periode arisan")
            "login" -> {
                val a = findAgent(s("email"))
                if (a == null || a.password != s("password")) return fail("Email/No. handphone atau password salah")
                a.fcmToken = b["fcmToken"]?.toString()
                val token = UUID.randomUUID().toString()
                sessions[token] = a
                return ok(mapOf("idMember" to a.idMember, "idSupport" to a.idSupport, "nama" to a.nama,
                    "profileFilePath" to pic(a.profileFilePath), "type" to a.type, "token" to token))
            }
            "account/forgot_password" -> {
                val a = findAgent(q["email"] ?: "") ?: return fail("Email/No. handphone tidak terdaftar")
                val token = UUID.randomUUID().toString()
                resetTokens[token] = a.email
                lastResetLink = "https://agent.arisan.example/reset-password/" +
                    encrypt(gson.toJson(mapOf("email" to a.email, "token" to token)))
                println("Reset link for ${a.email}: $lastResetLink")
                return ok(rm = "Link reset password telah dikirim ke ${a.email}")
            }
            "account/check_token_forgot" -> return if (resetTokens.containsKey(q["token"])) ok() else fail("Session Expired")
            "account/reset_password" -> {
                if (resetTokens[s("token")] != s("email")) return fail("Session Expired")
                resetTokens.remove(s("token"))
                db.agents.first { it.email == s("email") }.password = s("password")
                return ok(rm = "Reset password berhasil")
            }
        }
        val a = agent ?: return fail("Session expired")
        return when (path) {
            "account/change_password" -> if (a.password != s("oldPassword")) fail("Password lama salah") else {
                a.password = s("newPassword")
                ok(rm = "Password berhasil diubah, silakan login kembali")
            }
            "account/validate_password" -> if (a.password == s("password")) ok() else fail("Password salah")
            "dashboard/main" -> summary(a).let { ok(mapOf("totalReferral" to network(a).size, "bonusSupport" to it["available"],
                "withdrawWaiting" to it["waiting"], "supportCount" to supported(a).size)) }
            "dashboard/notification_counter" -> ok(mapOf("counter" to a.notifikasi.count { !it.read }))
            "dashboard/screen_boarding" -> ok(db.boarding.map { pic(it) })
            "dashboard/notification" -> {
                val list = a.notifikasi.sortedBy { it.menit }.map {
                    mapOf("tanggal" to time(now.minusMinutes(it.menit)), "header" to it.header, "content" to it.content,
                        "notificationRead" to if (it.read) 1 else 0)
                }
                a.notifikasi.forEach { it.read = true }
                ok(list)
            }
            "member/list", "member/search" -> ok(members(a, q).paged(q).map { memberMsg(it) })
            "member/summary" -> {
                val m = member(a, q) ?: return fail("Member tidak ditemukan")
                val bills = m.arisan.flatMap { bills(it) }
                ok(mapOf("id" to m.id.toInt(), "totalRegistrasi" to regDue(m), "totalTagihanArisan" to bills.sumOf { it.second },
                    "totalTagihanInfaq" to bills.sumOf { it.third }, "totalTagihan" to tagihan(m),
                    "minimumTagihan" to (if (regDue(m) > 0) db.cicilanRegistrasi else 0L) +
                        m.arisan.sumOf { i -> bills(i).firstOrNull()?.let { it.second + it.third } ?: 0L }))
            }
            "member/detail/tagihan" -> {
                val m = member(a, q) ?: return fail("Member tidak ditemukan")
                val reg = mutableMapOf<String, Any?>("idMember" to m.id.toInt(), "date" to day(m.daftar, 1),
                    "due" to if (m.registrasi < 5) day(m.daftar + m.registrasi, 10) else null, "totalTagihanRegistrasi" to regDue(m))
                for (i in 1..5) reg["cicilanRegistrasi_$i"] = if (i > m.registrasi) db.cicilanRegistrasi else 0L
                ok(mapOf("registrasi" to reg, "arisan" to m.arisan.flatMap { i ->
                    val g = group(i)
                    bills(i).map { (k, cicilan, infaq) ->
                        mapOf("id" to g.no * 100 + k, "totalTagihan" to cicilan + infaq, "cicilanKe" to k, "amountCicilanArisan" to cicilan,
                            "amountInfaq" to infaq, "detailGramasi" to g.gramasi, "detailKelompok" to g.no,
                            "date" to day(g.mulai + k - 1, 1), "dueDate" to day(g.mulai + k - 1, 10))
                    }
                }))
            }
            "member/detail/arisan" -> {
                val m = member(a, q) ?: return fail("Member tidak ditemukan")
                ok(m.arisan.map { i ->
                    val g = group(i)
                    val win = g.mulai + i.menang - 1
                    mapOf("idMember" to m.id.toDouble(), "idarisan" to "ARS%04d".format(g.no), "periodeDari" to label(g.mulai),
                        "periodeSampai" to label(g.mulai + 9), "kelompok" to g.no, "gramasi" to g.gramasi,
                        "periodemenang" to if (i.menang > 0) periode(win).toInt() else 0,
                        "textPemenang" to if (i.menang > 0) "Menang periode ${label(win)}" else "Belum menang",
                        "dotPemenang" to i.menang, "dotArisan" to i.bayar, "statusmemberarisan" to if (g.mulai + 9 >= 0) 1 else 0)
                })
            }
            "winner/list", "winner/search" -> ok(winners(q).paged(q).map { (m, i) ->
                mapOf("idMember" to m.id, "nama" to m.nama, "kelompok" to i.kelompok.toString(), "kota" to m.kota,
                    "path" to pic(m.foto), "dotTagihanRegistrasi" to m.registrasi.toString())
            })
            "support/summary" -> ok(summary(a))
            "support/history" -> ok(a.withdraw.paged(q).map {
                mapOf("nominal" to it.nominal, "tanggalRequest" to time(now.minusDays(it.hari)),
                    "tanggalTransfer" to it.hariTransfer?.let { d -> time(now.minusDays(d)) }, "status" to it.status)
            })
            "support/me" -> ok(supported(a).sortedBy { it.nama.lowercase() }.paged(q).map {
                mapOf("nama" to it.nama, "kota" to it.kota, "attachmentPath" to pic(it.foto),
                    "nominal" to it.registrasi * db.bonusRegistrasi, "dotTagihanRegistrasi" to it.registrasi.toString())
            })
            "support/rekening/me" -> ok(a.rekening)
            "support/withdraw" -> {
                val nominal = s("nominal").toLong()
                if (nominal <= 0 || nominal > summary(a)["available"]!!) return fail("Nominal melebihi bonus yang tersedia")
                a.withdraw.add(0, Withdraw(nominal, 0, null, WAITING))
                ok(rm = "Permintaan withdraw berhasil dikirim")
            }
            "support/referrer" -> {
                val referrer = nameOf(q["referrer"] ?: "") ?: return fail("Kode referrer tidak ditemukan")
                val support = db.agents.find { it.idSupport == q["support"] } ?: return fail("Kode support tidak ditemukan")
                ok(mapOf("idReferrer" to q["referrer"], "namaReferrer" to referrer, "idSupport" to support.idSupport,
                    "namaSupport" to support.nama))
            }
            "support/referral/add" -> {
                if (nameOf(s("referrerCode")) == null) return fail("Kode referrer tidak ditemukan")
                if (db.agents.none { it.idSupport == s("supportCode") }) return fail("Kode support tidak ditemukan")
                db.members.add(Member().apply {
                    id = ((db.members.maxOfOrNull { it.id.toInt() } ?: 2000) + 1).toString()
                    nama = s("nama"); email = s("email"); phone = s("phone"); kota = "-"
                    referrer = s("referrerCode"); support = s("supportCode")
                })
                ok(rm = "Referral ${s("nama")} berhasil ditambahkan")
            }
            else -> fail("Unknown path: $path")
        }
    }

    private fun encrypt(text: String): String {
        val key = "YOUR_AES_KEY_HERE".toByteArray(Charsets.UTF_8)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.copyOf(listOf(16, 24, 32).firstOrNull { key.size <= it } ?: 32), "AES"),
            IvParameterSpec("RandomInitVector".toByteArray(Charsets.UTF_8).copyOf(16)))
        return Base64.getUrlEncoder().encodeToString(cipher.doFinal(text.toByteArray(Charsets.UTF_8)))
    }

    private fun phone(text: String) = text.removePrefix("+").let { if (it.startsWith("62")) "0" + it.substring(2) else it }

    private fun findAgent(user: String) = db.agents.find { it.email.equals(user, true) || phone(it.phone) == phone(user) }

    private fun nameOf(id: String) = db.agents.find { it.idMember == id }?.nama ?: db.members.find { it.id == id }?.nama

    private fun pic(path: String?) = path?.let { "http://127.0.0.1:$port/$it" }

    private fun time(t: LocalDateTime) = t.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.S"))

    private fun periode(offset: Int) = current.plusMonths(offset.toLong()).format(DateTimeFormatter.ofPattern("yyyyMM"))

    private fun label(offset: Int) = current.plusMonths(offset.toLong()).format(DateTimeFormatter.ofPattern("MMMM yyyy", indonesia))

    private fun day(offset: Int, day: Int) =
        current.plusMonths(offset.toLong()).atDay(day).format(DateTimeFormatter.ofPattern("dd MMM yyyy", indonesia))

    private fun <T> List<T>.paged(q: Map<String, String>): List<T> =
        q["row"]?.toInt()?.let { drop(q["page"]?.toInt() ?: 0).take(it) } ?: this

    private fun group(i: Ikut) = db.kelompok.first { it.no == i.kelompok }

    private fun winOffsets() = db.members.flatMap { m -> m.arisan.filter { it.menang > 0 }.map { group(it).mulai + it.menang - 1 } }

    private fun bills(i: Ikut): List<Triple<Int, Long, Long>> {
        val g = group(i)
        return (i.bayar + 1..minOf(10, 1 - g.mulai)).map { Triple(it, g.gramasi * db.hargaGram / 10, g.gramasi * db.infaqGram) }
    }

    private fun regDue(m: Member) = (5 - m.registrasi) * db.cicilanRegistrasi

    private fun tagihan(m: Member) = regDue(m) + m.arisan.flatMap { bills(it) }.sumOf { it.second + it.third }

    private fun active(m: Member) = m.arisan.any { group(it).mulai + 9 >= 0 }

    private fun network(a: Agent): List<Member> {
        val ids = mutableSetOf(a.idMember)
        while (ids.addAll(db.members.filter { it.referrer in ids }.map { it.id })) {
        }
        return db.members.filter { it.id in ids || it.support == a.idSupport }
    }

    private fun supported(a: Agent) = db.members.filter { it.support == a.idSupport }

    private fun member(a: Agent, q: Map<String, String>) = network(a).find { it.id == q["member"] }

    private fun memberMsg(m: Member) = mapOf("idMember" to m.id, "idJaringan" to m.referrer, "nama" to m.nama, "phone" to m.phone,
        "kota" to m.kota, "attachmentPath" to pic(m.foto), "totalTagihan" to tagihan(m), "dotTagihanRegistrasi" to m.registrasi.toString())

    private fun members(a: Agent, q: Map<String, String>): List<Member> {
        val text = q["q"]?.lowercase()
        val list = network(a).filter {
            (q["downline"] != "1" || it.referrer == a.idMember) &&
                (q["arisan"] != "1" || active(it)) && (q["arisan"] != "2" || !active(it)) &&
                (q["pembayaran"] != "1" || tagihan(it) == 0L) && (q["pembayaran"] != "2" || tagihan(it) > 0) &&
                (text == null || it.nama.lowercase().contains(text) || it.kota.lowercase().contains(text))
        }
        return when (q["order"]) {
            "kota" -> list.sortedWith(compareBy({ it.kota.lowercase() }, { it.nama.lowercase() }))
            "tagihan" -> list.sortedWith(compareByDescending<Member> { tagihan(it) }.thenBy { it.nama.lowercase() })
            else -> list.sortedBy { it.nama.lowercase() }
        }
    }

    private fun winners(q: Map<String, String>): List<Pair<Member, Ikut>> {
        val offset = ChronoUnit.MONTHS.between(current, YearMonth.parse(q["periode"] ?: "", DateTimeFormatter.ofPattern("yyyyMM"))).toInt()
        val text = q["q"]?.lowercase()
        val list = db.members.flatMap { m -> m.arisan.map { m to it } }.filter { (m, i) ->
            i.menang > 0 && group(i).mulai + i.menang - 1 == offset && group(i).gramasi.toString() == q["gramasi"] &&
                (text == null || m.nama.lowercase().contains(text) || m.kota.lowercase().contains(text) ||
                    i.kelompok.toString().contains(text))
        }
        return when (q["order"]) {
            "kota" -> list.sortedWith(compareBy({ it.first.kota.lowercase() }, { it.first.nama.lowercase() }))
            "kelompok" -> list.sortedWith(compareBy({ it.second.kelompok }, { it.first.nama.lowercase() }))
            else -> list.sortedBy { it.first.nama.lowercase() }
        }
    }

    private fun summary(a: Agent): Map<String, Long> {
        fun sum(status: String) = a.withdraw.filter { it.status == status }.sumOf { it.nominal }
        val total = supported(a).sumOf { it.registrasi * db.bonusRegistrasi }
        return mapOf("available" to total - sum(TRANSFERRED) - sum(WAITING) - sum(VALIDATING), "total" to total,
            "waiting" to sum(WAITING), "validating" to sum(VALIDATING), "withdrawed" to sum(TRANSFERRED))
    }

    companion object {
        const val WAITING = "Menunggu"
        const val VALIDATING = "Validasi"
        const val TRANSFERRED = "Ditransfer"
    }
}
