/*
 * Reports whether another app's process is running. It asks the system activity manager, reached
 * through the running clock service, and compares each process name with an application's package.
 * Callers share one lazily created instance.
 */
package br.com.melralin.repvpcs.utils;

import android.app.ActivityManager;
import android.content.Context;

import br.com.melralin.repvpcs.ClockService;
import br.com.melralin.repvpcs.model.Aplicacao;

import java.util.List;

/**
 * Consulta os outros aplicativos em execução no aparelho.
 */
public class AplicacoesExternas {

    private static AplicacoesExternas instancia;

    public static AplicacoesExternas recuperaInstancia() {
        if (instancia == null)
            instancia = new AplicacoesExternas();
        return instancia;
    }

    public boolean aplicacaoEmExecucao(Aplicacao aplicacao) {
        // The system service comes from the running ClockService instance, so that service must
        // exist before this is called.
        ActivityManager gerenciador = (ActivityManager) ClockService.recuperaInstancia().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processos = gerenciador.getRunningAppProcesses();
        // The activity manager can return null instead of a list, and then the app counts as not
        // running.
        if (processos != null) {
            for (ActivityManager.RunningAppProcessInfo processo : processos) {
                // The match is exact, so a process named with a suffix such as ":remote" does not
                // count as the package.
                if (processo.processName.equals(aplicacao.getPackageApp()))
                    return true;
            }
        }
        return false;
    }
}
