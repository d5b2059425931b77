// Stand-in for the time-and-attendance REST API's data: the state the stub server keeps (users,
// definitions, clocking points, events, requests) and what it derives from it (status, presence,
// daily calculations, availability). Starting data comes from data.json; days are relative to
// today so the data stays current.
package si.welvevio.stubs

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

class Store(seed: JsonObject, private val zone: ZoneId = ZoneId.systemDefault()) {

    class Event(
        val id: String, val userId: String, val definitionId: String, val time: ZonedDateTime,
        val clockingPointId: String?, val comment: String?, val origin: Int, var deleted: Boolean = false,
        val created: ZonedDateTime = ZonedDateTime.now()
    )

    class Request(
        val id: String, val userId: String, val definitionId: String, val type: Int,
        val start: LocalDate, val end: LocalDate, var status: Int, val comment: String,
        val partialFrom: ZonedDateTime? = null, val partialTo: ZonedDateTime? = null,
        var statusSetBy: String? = null, var modifiedOn: ZonedDateTime? = null,
        val overridesHolidays: Boolean = false
    ) {
        val isPartial get() = partialFrom != null
        /** Whether this is an absence on [day]; a clocking request covers no day. */
        fun covers(day: LocalDate) = type == 2 && !day.isBefore(start) && !day.isAfter(end)
    }

    val tenantId: String = seed["TenantId"].asString
    val tokenLifetimeSeconds: Long = seed["TokenLifetimeSeconds"].asLong
    private val scheduleMinutes = seed["DailyScheduleMinutes"].asInt
    private val annualVacationDays = seed["AnnualVacationDays"].asInt
    private val vacationDefinitionId = seed["VacationDefinitionId"].asString
    private val today get() = LocalDate.now(zone)
    /** Days before it have no schedule, so balances start there. */
    private val calculationStart = today.plusDays(seed["CalculationStartDaysFromToday"].asLong)

    val users: List<JsonObject> = seed.getAsJsonArray("Users").map { it.asJsonObject }
    val organizationUnits = seed["OrganizationUnits"]
    val tags = seed["Tags"]
    val presenceViewFilterTypes = seed["PresenceViewFilterTypes"]
    private val clockingDefinitions = seed.getAsJsonArray("ClockingDefinitions").map { it.asJsonObject }
    val absenceDefinitions = seed.getAsJsonArray("AbsenceDefinitions").deepCopy().map { it.asJsonObject }
    private val clockingPoints = seed.getAsJsonArray("ClockingPoints").map { it.asJsonObject }
    private val translations = seed.getAsJsonObject("Translations")
    private val holidays = seed.getAsJsonArray("Holidays").map { it.asJsonObject }
        .associate { today.plusDays(it["DaysFromToday"].asLong) to it }

    private val events = seed.getAsJsonArray("Events").map { it.asJsonObject }.map {
        Event(
            UUID.randomUUID().toString(), it["UserId"].asString, it["DefinitionId"].asString,
            today.plusDays(it["DaysFromToday"].asLong).atTime(LocalTime.parse(it["Time"].asString)).atZone(zone),
            it["ClockingPointId"]?.takeIf { p -> !p.isJsonNull }?.asString, null, 4
        )
    }.toMutableList()

    val requests = seed.getAsJsonArray("Requests").map { it.asJsonObject }.map {
        val start = today.plusDays(it["StartDaysFromToday"].asLong)
        val partial = it["IsPartial"]?.asBoolean == true
        Request(
            it["Id"].asString, it["UserId"].asString, it["EventDefinitionId"].asString, it["EventDefinitionType"]?.asInt ?: 2, start,
            today.plusDays(it["EndDaysFromToday"].asLong), it["Status"].asInt, it["Comment"].asString,
            if (partial) start.atTime(LocalTime.parse(it["PartialFrom"].asString)).atZone(zone) else null,
            if (partial) start.atTime(LocalTime.parse(it["PartialTo"].asString)).atZone(zone) else null,
            it["StatusSetByUserId"]?.asString, it["ModifiedDaysFromToday"]?.let { days -> today.plusDays(days.asLong).atStartOfDay(zone) }
        )
    }.toMutableList()

    // region Reference data

    fun user(id: String) = users.first { it["Id"].asString == id }

    private fun fullName(userId: String) = user(userId).let { "${it["FirstName"].asString} ${it["LastName"].asString}" }

    fun clockingDefinitionList() = clockingDefinitions.map { mapOf("Id" to it["Id"], "LocalizedName" to it["LocalizedName"]) }

    fun absenceDefinitionList() = absenceDefinitions.map {
        mapOf("Id" to it["Id"], "Name" to it["Name"], "Type" to it["Type"], "IsAvailableForAdminsOnly" to it["IsAvailableForAdminsOnly"])
    }

    private fun clockingDefinition(id: String) = clockingDefinitions.first { it["Id"].asString == id }
    private fun absenceDefinition(id: String) = absenceDefinitions.first { it["Id"].asString == id }
    private fun kind(definitionId: String) = clockingDefinition(definitionId)["Kind"].asString

    fun beacons() = page(clockingPoints.flatMap { point ->
        point.getAsJsonArray("Beacons").map { JsonParser.parseString(it.toString()).asJsonObject.apply { add("ClockingPointId", point["Id"]) } }
    })

    fun geoLocations() = page(clockingPoints.flatMap { point ->
        point.getAsJsonArray("GeoLocations").map { JsonParser.parseString(it.toString()).asJsonObject.apply { add("ClockingPointId", point["Id"]) } }
    })

    fun translations(language: String) = translations[language.take(2)] ?: JsonParser.parseString("[]")

    fun <T> page(elements: List<T>) = mapOf("PageCount" to 1, "ElementsCount" to elements.size, "Elements" to elements)

    // endregion

    // region Clocking and status

    private fun liveEvents(userId: String) = events.filter { it.userId == userId && !it.deleted }.sortedBy { it.time }

    /** 0 in, 1 out, 2 not clocked in yet, 3 in the field, 4 on a break, 5 all-day absence, 9 from home. */
    fun status(userId: String): Int {
        val todays = liveEvents(userId).filter { it.time.toLocalDate() == today }
        val last = todays.lastOrNull()
        if (last == null) {
            return if (requests.any { it.userId == userId && it.covers(today) && approved(it.status) && !it.isPartial }) 5 else 2
        }
        return when (kind(last.definitionId)) {
            "In" -> 0
            "Out" -> 1
            "Offsite" -> 3
            "Break" -> 4
            else -> 9
        }
    }

    private fun isClockedIn(status: Int) = status in listOf(0, 3, 4, 9)

    /** A button is enabled when its event changes the status: out and break only while clocked in. */
    fun buttons(userId: String): List<Map<String, Any>> {
        val status = status(userId)
        return clockingDefinitions.map {
            val color = it.getAsJsonObject("Color")
            val enabled = when (it["Kind"].asString) {
                "Out" -> isClockedIn(status)
                "Break" -> isClockedIn(status) && status != 4
                "In" -> status != 0
                "Offsite" -> status != 3
                else -> status != 9
            }
            mapOf(
                "EventDefinitionId" to it["Id"].asString, "Title" to it["LocalizedName"].asString, "IconId" to it["Kind"].asString,
                "Enabled" to enabled,
                "Color" to mapOf("Red" to color["Red"].asInt, "Green" to color["Green"].asInt, "Blue" to color["Blue"].asInt, "Alpha" to 255)
            )
        }
    }

    fun clockingStatus(userId: String) = mapOf(
        "LastEventTimeStamp" to liveEvents(userId).lastOrNull()?.time?.let(::iso),
        "Buttons" to buttons(userId),
        "Presence" to presence(userId)
    )

    fun addEvent(userId: String, definitionId: String, time: ZonedDateTime?, clockingPointId: String?, comment: String?, origin: Int): Event {
        clockingDefinition(definitionId)
        return Event(UUID.randomUUID().toString(), userId, definitionId, time ?: ZonedDateTime.now(zone), clockingPointId, comment, origin)
            .also { events.add(it) }
    }

    fun lastEvent(userId: String): Event? = liveEvents(userId).lastOrNull()

    fun undoEvent(eventId: String): Event? = events.firstOrNull { it.id == eventId && !it.deleted }?.also { it.deleted = true }

    fun eventJson(event: Event) = mapOf(
        "Id" to event.id, "TimeStamp" to iso(event.time), "TimeStampLocalTime" to iso(event.time), "UserId" to event.userId,
        "EventDefinitionId" to event.definitionId, "EventDefinitionName" to clockingDefinition(event.definitionId)["LocalizedName"].asString,
        "Deleted" to event.deleted, "EventOriginId" to event.origin, "Comment" to (event.comment ?: ""), "DateCreated" to iso(event.created)
    )

    // endregion

    // region Presence

    fun presence(userId: String): Map<String, Any?> {
        val last = liveEvents(userId).lastOrNull()
        val absence = requests.firstOrNull { it.userId == userId && it.covers(today) && approved(it.status) }
        val todayBalance = day(userId, today).balance
        return mapOf(
            "LastEventTimeStamp" to (last?.time ?: today.atStartOfDay(zone)).let(::iso),
            "LastEventTimeStampText" to (last?.time?.toLocalTime()?.toString() ?: ""),
            "LastEventLocationName" to (last?.clockingPointId?.let(::pointName) ?: ""),
            "Status" to status(userId),
            "Greeting" to "Hello, ${user(userId)["FirstName"].asString}",
            "CurrentBalanceMinutes" to todayBalance.toString(),
            "CurrentRunningBalanceMinutes" to runningBalance(userId, today).toString(),
            "VacationBalance" to vacationDaysLeft(userId).toString(),
            "LastClockingDefinitionGuid" to last?.definitionId,
            "LastClockingDefinitionName" to last?.let { clockingDefinition(it.definitionId)["LocalizedName"].asString },
            "AbsenceDefinitionGuid" to absence?.definitionId,
            "AbsenceDefinitionName" to absence?.let { absenceDefinition(it.definitionId)["Name"].asString }
        )
    }

    private fun pointName(id: String) = clockingPoints.firstOrNull { it["Id"].asString == id }?.get("Name")?.asString

    /** UserStatus of the presence list: 0 in, 1 out, 2 not yet, 3 field, 4 break, 5 all-day absence, 9 home. */
    fun presencePage(viewType: String, unitIds: List<String>?, tagIds: List<String>?, search: String?, skip: Int, take: Int): Map<String, Any?> {
        val all = users.map { user ->
            val id = user["Id"].asString
            val last = liveEvents(id).lastOrNull { it.time.toLocalDate() == today }
            val name = fullName(id)
            mapOf(
                "EventId" to (last?.id ?: ""), "EventName" to (last?.let { clockingDefinition(it.definitionId)["LocalizedName"].asString } ?: ""),
                "EventTimeStamp" to last?.time?.let(::iso), "FullName" to name, "IsCalculationValid" to true,
                "LastClockedEventClockingPoint" to last?.clockingPointId?.let(::pointName),
                "LocalizedEventName" to (last?.let { clockingDefinition(it.definitionId)["LocalizedName"].asString } ?: ""),
                "LocalizedFullName" to name, "UserId" to id, "UserStatus" to status(id)
            ) to user
        }
        val matching = all.filter { (presence, user) ->
            val present = isClockedIn(presence["UserStatus"] as Int)
            (viewType == "all" || (viewType == "present" && present) || (viewType == "absent" && !present)) &&
                (unitIds.isNullOrEmpty() || user["OrganizationUnitId"].asString in unitIds) &&
                (tagIds.isNullOrEmpty() || user.getAsJsonArray("TagIds").any { it.asString in tagIds }) &&
                (search == null || (presence["FullName"] as String).contains(search, ignoreCase = true))
        }.map { it.first }
        val present = matching.count { isClockedIn(it["UserStatus"] as Int) }
        return mapOf(
            "AbsentUserCount" to matching.size - present, "CalculatedPresenceTimeStamp" to iso(ZonedDateTime.now(zone)),
            "IsCalculationValid" to true, "MissingUserCount" to matching.count { it["UserStatus"] == 2 },
            "PresentUserCount" to present, "UserPresences" to matching.drop(skip).take(take), "UsersCount" to matching.size
        )
    }

    // endregion

    // region Daily calculations

    private class Day(val paidPresence: Int, val breaks: Int, val breakCount: Int, val paidAbsence: Int, val expected: Int) {
        val balance get() = paidPresence + paidAbsence - expected
        val missing get() = maxOf(0, expected - paidPresence - paidAbsence)
    }

    private fun isWorkday(day: LocalDate) = day.dayOfWeek.value <= 5 && !holidays.containsKey(day)

    private fun approved(status: Int) = status in listOf(0, 2, 4)

    /** Minutes of presence: each clock-in, field or home event counts until the next event (or now). */
    private fun day(userId: String, date: LocalDate): Day {
        val dayEvents = liveEvents(userId).filter { it.time.toLocalDate() == date }
        var presence = 0L
        var breaks = 0L
        dayEvents.forEachIndexed { index, event ->
            val end = dayEvents.getOrNull(index + 1)?.time
                ?: if (date == today && kind(event.definitionId) != "Out") ZonedDateTime.now(zone) else event.time
            val minutes = Duration.between(event.time, end).toMinutes().coerceAtLeast(0)
            when (kind(event.definitionId)) {
                "In", "Offsite", "Home" -> presence += minutes
                "Break" -> breaks += minutes
            }
        }
        val absence = requests.filter { it.userId == userId && it.covers(date) && approved(it.status) }.sumOf {
            if (it.isPartial) Duration.between(it.partialFrom, it.partialTo).toMinutes().toInt() else scheduleMinutes
        }
        val expected = if (isWorkday(date) && !date.isAfter(today) && !date.isBefore(calculationStart)) scheduleMinutes else 0
        return Day(presence.toInt(), breaks.toInt(), dayEvents.count { kind(it.definitionId) == "Break" }, minOf(absence, scheduleMinutes), expected)
    }

    /** The balance summed from the start of calculations until the given day. */
    private fun runningBalance(userId: String, date: LocalDate): Int {
        var day = calculationStart
        var sum = 0
        while (!day.isAfter(date)) {
            sum += day(userId, day).balance
            day = day.plusDays(1)
        }
        return sum
    }

    fun userCalculations(userId: String, from: LocalDate, to: LocalDate): Map<String, Any?> {
        val days = generateSequence(from) { it.plusDays(1) }.takeWhile { !it.isAfter(to) }.map { date ->
            val day = day(userId, date)
            val past = !date.isAfter(today)
            val running = if (past) runningBalance(userId, date) else null
            val clockings = liveEvents(userId).filter { it.time.toLocalDate() == date }
            mapOf(
                "Absences" to requests.filter { it.userId == userId && it.covers(date) && it.status != 3 }.map { absenceJson(it, date) },
                "CalculationResultSummary" to mapOf(
                    "DailyBalanceValue" to if (past) day.balance else null, "DailyOvertimeValue" to maxOf(0, day.balance),
                    "LunchBreakCountValue" to day.breakCount, "LunchBreakValue" to day.breaks, "MissingPresenceValue" to day.missing,
                    "PaidAbsenceValue" to day.paidAbsence, "PaidPresenceValue" to day.paidPresence,
                    "RunningBalanceValue" to running, "RunningOvertimeValue" to maxOf(0, running ?: 0), "UnpaidPresenceValue" to day.breaks
                ),
                "Clockings" to clockings.map { clockingJson(it) },
                "DateTime" to iso(date.atStartOfDay(zone)),
                "HolidayName" to (holidays[date]?.get("Name")?.asString ?: ""),
                "IsHoliday" to holidays.containsKey(date),
                "IsWeekend" to (date.dayOfWeek.value > 5),
                "TimePolicy" to if (isWorkday(date)) mapOf("Id" to "tp-regular", "Name" to "Regular", "Description" to "08:00 - 16:00", "IsCalculated" to past, "Color" to 0) else null,
                "Exceptions" to if (past && date != today && day.missing > 0) listOf(result("ex-missing", "Missing presence", day.missing.toString(), 1, 40)) else emptyList(),
                "Accruals" to emptyList<Any>(),
                "IsCalculationValid" to true
            )
        }.toList()
        return mapOf(
            "CalculationStartDate" to iso(from.atStartOfDay(zone)), "DailyCalculations" to days,
            "DateFrom" to iso(from.atStartOfDay(zone)), "DateTo" to iso(to.atStartOfDay(zone))
        )
    }

    private fun clockingJson(event: Event) = mapOf(
        "ClockingDefinitionId" to event.definitionId, "ClockingDefinitionName" to clockingDefinition(event.definitionId)["LocalizedName"].asString,
        "ClockingPointName" to event.clockingPointId?.let(::pointName), "Comment" to event.comment, "DateModified" to null, "Id" to event.id,
        "InsertedOnDateTime" to iso(event.created), "Latitude" to null, "Longitude" to null, "Modified" to false,
        "OriginDisplayName" to if (event.origin == 4) "Mobile" else "Manual", "OriginalClockingDefinitionId" to null,
        "OriginalTimeStamp" to iso(event.time), "Status" to 0, "TimeStamp" to iso(event.time)
    )

    private fun absenceJson(request: Request, date: LocalDate) = mapOf(
        "AbsenceId" to request.definitionId, "AbsenceName" to absenceDefinition(request.definitionId)["Name"].asString,
        "Authentic" to true, "Calculated" to approved(request.status), "Comment" to request.comment, "Id" to request.id,
        "InsertedOnDateTime" to iso(request.modifiedOn ?: date.atStartOfDay(zone)), "Status" to request.status,
        "TimeStamp" to iso(date.atStartOfDay(zone)), "IsPartial" to request.isPartial,
        "PartialTimeFrom" to request.partialFrom?.let(::iso), "PartialTimeTo" to request.partialTo?.let(::iso),
        "PartialTimeDuration" to if (request.isPartial) Duration.between(request.partialFrom, request.partialTo).toMinutes() else 0
    )

    private fun result(id: String, name: String, value: String, valueType: Int, code: Int) =
        mapOf("Id" to id, "Name" to name, "Value" to value, "ValueType" to valueType, "CalculationResultTypeCode" to code)

    private fun vacationDaysLeft(userId: String) = annualVacationDays - requests
        .filter { it.userId == userId && it.definitionId == vacationDefinitionId && approved(it.status) && it.start.year == today.year }
        .sumOf { generateSequence(it.start) { d -> d.plusDays(1) }.takeWhile { d -> !d.isAfter(it.end) }.count { d -> isWorkday(d) || it.overridesHolidays && d.dayOfWeek.value <= 5 } }

    /** Code 27 is the vacation balance in days. */
    fun calculationValues(userId: String, date: LocalDate, code: Int) = mapOf(
        "UserId" to userId, "Date" to date.toString(), "IsCalculationValid" to true,
        "CalculationResultValues" to if (code == 27) listOf(result("cv-vacation", "Vacation", vacationDaysLeft(userId).toString(), 0, 27)) else emptyList(),
        "CalculatedTimeEventIds" to emptyList<String>()
    )

    // endregion

    // region Requests and absences

    fun requestJson(request: Request) = mapOf(
        "AdditionalData" to mapOf("AppliersComment" to request.comment, "ApproversComment" to "", "IntegerValue" to "", "TimeValue" to ""),
        "EventDefinitionId" to request.definitionId, "EventDefinitionType" to request.type,
        "EventDefinitionName" to if (request.type == 2) absenceDefinition(request.definitionId)["Name"].asString else clockingDefinition(request.definitionId)["LocalizedName"].asString,
        "IconId" to "", "Id" to request.id,
        "PeriodEnd" to iso(request.end.atStartOfDay(zone)), "PeriodStart" to iso(request.start.atStartOfDay(zone)),
        "Status" to request.status, "StatusSetByUserId" to (request.statusSetBy ?: ""),
        "StatusSetByUser" to (request.statusSetBy?.let(::fullName) ?: ""),
        "FirstName" to user(request.userId)["FirstName"].asString, "LastName" to user(request.userId)["LastName"].asString,
        "UserName" to user(request.userId)["Email"].asString, "UserId" to request.userId,
        "ModifiedOn" to request.modifiedOn?.let(::iso), "IsPartial" to request.isPartial,
        "PartialTimeFrom" to request.partialFrom?.let(::iso), "PartialTimeTo" to request.partialTo?.let(::iso),
        "OverrideHolidayAbsence" to request.overridesHolidays
    )

    private fun overlaps(request: Request, from: LocalDate, to: LocalDate) = !request.end.isBefore(from) && !request.start.isAfter(to)

    /** Newest period first. */
    fun personalRequests(userId: String, from: LocalDate, to: LocalDate, type: Int) =
        requests.filter { it.userId == userId && it.type == type && overlaps(it, from, to) }.sortedByDescending { it.start }.map(::requestJson)

    fun requestsToDecide(approverId: String, from: LocalDate, to: LocalDate, type: Int) =
        requests.filter { it.userId != approverId && it.type == type && overlaps(it, from, to) }.map(::requestJson)

    /** Approve (1) or reject (2); the requester's list and calculations follow. */
    fun decide(requestId: String, approverId: String, action: Int): Request? = requests.firstOrNull { it.id == requestId }?.also {
        it.status = if (action == 1) 2 else 3
        it.statusSetBy = approverId
        it.modifiedOn = ZonedDateTime.now(zone)
    }

    fun deleteRequest(userId: String, requestId: String) = requests.removeIf { it.id == requestId && it.userId == userId }

    /** Unavailable when an own pending or approved absence overlaps; holidays in the period are listed. */
    fun availability(userId: String, from: LocalDate, to: LocalDate) = mapOf(
        "HolidaysList" to holidays.filterKeys { !it.isBefore(from) && !it.isAfter(to) }.map { (date, holiday) ->
            mapOf(
                "Id" to holiday["Id"].asString, "UserId" to userId, "Timestamp" to iso(date.atStartOfDay(zone)),
                "AbsenceDefinitionId" to holiday["Id"].asString, "AbsenceDefinitionName" to holiday["Name"].asString,
                "InsertedOn" to iso(date.atStartOfDay(zone)), "Origin" to 0, "OriginDisplayName" to "Calendar", "Comment" to null,
                "IsAuthentic" to true, "IconId" to "", "IsCalculated" to true, "Status" to 0, "ApprovalRequest" to null,
                "PartialTimeFrom" to null, "PartialTimeTo" to null, "PartialTimeDuration" to 0, "IsPartial" to false,
                "OverrideHolidayAbsence" to false, "IsModified" to false, "ModifiedByUser" to null, "ModifiedOn" to null
            )
        },
        "IsAvailable" to requests.none { it.userId == userId && it.type == 2 && it.status != 3 && overlaps(it, from, to) },
        "DateFrom" to iso(from.atStartOfDay(zone)), "DateTo" to iso(to.atStartOfDay(zone))
    )

    /** A new absence request; a definition that needs no approval is approved at once (status 0). */
    fun addAbsence(body: JsonObject): Request {
        val definition = absenceDefinition(body["AbsenceDefinitionId"].asString)
        val partial = body["IsPartial"]?.asBoolean == true
        val request = Request(
            UUID.randomUUID().toString(), body["UserId"].asString, definition["Id"].asString, 2,
            LocalDate.parse(body["PeriodFrom"].asString), LocalDate.parse(body["PeriodTo"].asString),
            if (definition["RequiresApproval"].asBoolean) 1 else 0, body["Comment"]?.takeIf { !it.isJsonNull }?.asString ?: "",
            if (partial) parseTime(body["PartialTimeFrom"].asString) else null,
            if (partial) parseTime(body["PartialTimeTo"].asString) else null,
            modifiedOn = ZonedDateTime.now(zone), overridesHolidays = body["OverrideHolidayAbsence"]?.asBoolean == true
        )
        requests.add(request)
        return request
    }

    fun parseTime(text: String): ZonedDateTime = OffsetDateTime.parse(text).atZoneSameInstant(zone)

    // endregion

    private fun iso(time: ZonedDateTime): String = ISO.format(time)

    private companion object {
        val ISO: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    }
}
