package com.zendevia.common

import com.zendevia.json.Deserializer
import com.zendevia.json.FwJson
import java.lang.reflect.Type
import org.json.JSONObject

/**
 * Reads an interaction of a video from its JSON object; the "type" field tells a poll from a
 * question. Another type reads as null.
 */
internal object InteractionJsonDeserializer : Deserializer {

    override fun canDeserialize(type: Type): Boolean = type == Interaction::class.java

    override fun deserialize(type: Type, key: String, json: JSONObject): Interaction? {
        val id = json.getString("id")
        val prompt = json.optString("prompt")
        return when (json.optString("type")) {
            "poll" -> {
                val options = json.optJSONArray("options")
                Interaction.Poll(
                    id = id,
                    prompt = prompt,
                    options = (0 until (options?.length() ?: 0)).map { index ->
                        Interaction.Poll.PollOption(text = options!!.getJSONObject(index).getString("text"))
                    },
                )
            }
            "question" -> Interaction.Question(id = id, prompt = prompt)
            else -> null
        }
    }

    override fun setFwJson(fwJson: FwJson) {}
}
