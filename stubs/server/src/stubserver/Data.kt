// Stand-in for the agent app's REST backend (which can't be had here), for tests and the start command; not part of the app.
// Periods (Kelompok.mulai, Member.daftar) count months from the current one; Ikut.menang is the installment won, 0 for none.
package stubserver

class Db {
    var version = Version()
    var cicilanRegistrasi = 0L
    var bonusRegistrasi = 0L
    var hargaGram = 0L
    var infaqGram = 0L
    var boarding = mutableListOf<String>()
    var kelompok = mutableListOf<Kelompok>()
    var agents = mutableListOf<Agent>()
    var members = mutableListOf<Member>()
}

class Version {
    var title: String? = null
    var content: String? = null
    var version = 0
    var updateFlag = 0
}

class Kelompok {
    var no = 0
    var gramasi = 0
    var mulai = 0
}

class Agent {
    var idMember = ""
    var idSupport = ""
    var nama = ""
    var email = ""
    var phone = ""
    var password = ""
    var profileFilePath: String? = null
    var type = 0
    var fcmToken: String? = null
    var rekening = Rekening()
    var notifikasi = mutableListOf<Notifikasi>()
    var withdraw = mutableListOf<Withdraw>()
}

class Rekening {
    var bankId: String? = null
    var namaBank: String? = null
    var noRekening: String? = null
    var atasNama: String? = null
}

class Notifikasi {
    var menit = 0L
    var header = ""
    var content = ""
    var read = false
}

class Withdraw(var nominal: Long = 0, var hari: Long = 0, var hariTransfer: Long? = null, var status: String = "")

class Member {
    var id = ""
    var nama = ""
    var email: String? = null
    var phone = ""
    var kota = ""
    var foto: String? = null
    var referrer = ""
    var support = ""
    var registrasi = 0
    var daftar = 0
    var arisan = mutableListOf<Ikut>()
}

class Ikut {
    var kelompok = 0
    var bayar = 0
    var menang = 0
}
