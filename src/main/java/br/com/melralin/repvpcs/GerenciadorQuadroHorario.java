package br.com.melralin.repvpcs;

import android.content.Context;

import br.com.melralin.repvpcs.dao.DatabaseManager;
import br.com.melralin.repvpcs.model.Configuracao;
import br.com.melralin.repvpcs.model.QuadroHorario;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Calcula os horários de aviso do quadro de horários (início e fim de expediente, saída e retorno
 * do almoço), no fuso horário do relógio.
 */
public class GerenciadorQuadroHorario {

    // O aviso é dado nos 3 minutos que antecedem o horário
    private static final long ANTECEDENCIA = 180000L;

    // Próximo horário cujo aviso ainda não chegou, em milissegundos, ou 0 quando não há
    public static long proximoHorario(List quadros, Date agora, Context ctx) {
        // The lead time drops any time whose 3-minute warning has already started, so the result
        // is more than 180000 ms after agora.
        return proximo(quadros, agora, ANTECEDENCIA, ctx);
    }

    // Verdadeiro quando um horário a notificar cai nos próximos 3 minutos
    public static boolean horaDeNotificar(List quadros, Date agora, Context ctx) {
        // With no lead time this finds the nearest time still after agora.
        long proximo = proximo(quadros, agora, 0, ctx);
        // A time 2 minutes ahead gives 120000 <= 180000 and is due now. 0 means no time was found.
        return proximo > 0 && proximo - agora.getTime() <= ANTECEDENCIA;
    }

    // Primeiro horário que, descontada a antecedência, ainda está depois de agora
    private static long proximo(List quadros, Date agora, long antecedencia, Context ctx) {
        long proximo = 0;
        if (quadros == null)
            return proximo;
        Calendar dia = Calendar.getInstance(fuso(ctx));
        dia.setTime(agora);
        // Eight days cover today plus a full week, so a schedule valid only on today's weekday
        // still yields next week's time once today's has passed.
        for (int d = 0; d < 8; d++) {
            for (Object item : quadros) {
                // Every item must be a QuadroHorario or the cast throws ClassCastException.
                QuadroHorario quadro = (QuadroHorario) item;
                if (!valeNoDia(quadro, dia.get(Calendar.DAY_OF_WEEK)))
                    continue;
                long[] horarios = {horario(dia, quadro.IniExp, quadro.NotificaIniExp), horario(dia, quadro.SaiAlm, quadro.NotificaSaiAlm),
                        horario(dia, quadro.RetAlm, quadro.NotificaRetAlm), horario(dia, quadro.FimExp, quadro.NotificaFimExp)};
                for (long h : horarios) {
                    // A 0 from horario never passes, since 0 minus the lead time is before agora.
                    if (h - antecedencia > agora.getTime() && (proximo == 0 || h < proximo))
                        proximo = h;
                }
            }
            // The loop stops at the first day with a candidate, so a later day never replaces an
            // earlier one.
            if (proximo > 0)
                return proximo;
            // Only the date moves; horario sets hour, minute, second and millisecond on its own
            // copy.
            dia.add(Calendar.DAY_OF_MONTH, 1);
        }
        return proximo;
    }

    private static TimeZone fuso(Context ctx) {
        Configuracao fuso = DatabaseManager.getInstance(ctx).getConfiguracao("FusoHorario");
        // The setting is whole hours appended to "GMT", so "-3" gives GMT-3. GMT-3 is also used
        // when the setting is missing.
        return TimeZone.getTimeZone("GMT" + (fuso != null ? fuso.getValor() : "-3"));
    }

    private static boolean valeNoDia(QuadroHorario quadro, int diaDaSemana) {
        switch (diaDaSemana) {
            case Calendar.SUNDAY: return quadro.Domingo;
            case Calendar.MONDAY: return quadro.Segunda;
            case Calendar.TUESDAY: return quadro.Terca;
            case Calendar.WEDNESDAY: return quadro.Quarta;
            case Calendar.THURSDAY: return quadro.Quinta;
            case Calendar.FRIDAY: return quadro.Sexta;
            // Every remaining value is SATURDAY.
            default: return quadro.Sabado;
        }
    }

    // Horário "HH:mm" no dia dado, ou 0 quando não notifica ou não tem horário
    private static long horario(Calendar dia, String hora, boolean notifica) {
        if (!notifica || hora == null || !hora.contains(":"))
            return 0;
        // "08:30" gives hour 8 and minute 30. A part that is not a number throws
        // NumberFormatException.
        String[] partes = hora.trim().split(":");
        // This is a clone, so the caller's day calendar stays unchanged for the other times.
        Calendar horario = (Calendar) dia.clone();
        horario.set(Calendar.HOUR_OF_DAY, Integer.parseInt(partes[0]));
        horario.set(Calendar.MINUTE, Integer.parseInt(partes[1]));
        horario.set(Calendar.SECOND, 0);
        horario.set(Calendar.MILLISECOND, 0);
        return horario.getTimeInMillis();
    }
}
