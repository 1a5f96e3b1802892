package br.com.peldafen.bibliasagrada.almeida.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import br.com.peldafen.bibliasagrada.almeida.model.Plan;
import br.com.peldafen.bibliasagrada.almeida.model.ReadingPlan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/** A started plan counts the chapters marked read, and knows the day that a date falls on and its last day. */
@RunWith(RobolectricTestRunner.class)
public class ReadingPlanProgressTest {
    private ReadingPlanRepository repository;

    @Before
    public void plansDatabase() {
        Application context = RuntimeEnvironment.getApplication();
        File dir = new File(context.getApplicationInfo().dataDir, "mp3");
        dir.mkdirs();
        SQLiteDatabase.openOrCreateDatabase(new File(dir, "auxiliar.mp3"), null).close();
        SQLiteDatabase plans = SQLiteDatabase.openOrCreateDatabase(new File(dir, "planos_estudos.mp3"), null);
        plans.execSQL("CREATE TABLE plano_leitura (id INTEGER, titulo TEXT, subtitulo TEXT, duracao_dias INTEGER,"
                + " duracao_dias_customizado INTEGER, total_capitulos INTEGER, capitulos_por_dia INTEGER, data_inicio INTEGER,"
                + " ultimo_livro_lido INTEGER, ultimo_capitulo_lido INTEGER, nome_tabela TEXT, ativo TEXT, imagem_fundo TEXT)");
        plans.execSQL("INSERT INTO plano_leitura VALUES (1, 'Gospels', 'In two days', 2, NULL, 3, 2, NULL, NULL, NULL,"
                + " 'plano_evangelhos', 'false', NULL)");
        plans.execSQL("CREATE TABLE plano_evangelhos (id INTEGER, id_livro INTEGER, livro TEXT, capitulo INTEGER,"
                + " lido TEXT, dia INTEGER, id_plano INTEGER)");
        plans.execSQL("INSERT INTO plano_evangelhos VALUES (1, 43, 'John', 1, 'true', 1, 1), (2, 43, 'John', 2, 'false', 1, 1),"
                + " (3, 43, 'John', 3, 'false', 2, 1)");
        plans.close();
        repository = new ReadingPlanRepository(context);
    }

    private static int countRead(List readings) {
        int read = 0;
        for (Object reading : readings) {
            read += ((Plan) reading).isRead ? 1 : 0;
        }
        return read;
    }

    @Test
    public void startedPlanCountsChaptersMarkedRead() {
        long before = System.currentTimeMillis();
        repository.startReadingPlan(1);
        assertTrue(repository.isPlanActive(1));
        assertEquals(0, countRead(repository.getPlanReadings(1)));

        repository.setChapterRead(1, 43, 2, true);
        List readings = repository.getPlanReadings(1);
        assertEquals(1, countRead(readings));
        assertTrue(((Plan) readings.get(1)).isRead);

        ReadingPlan plan = repository.getPlan(1);
        assertTrue(plan.dataInicio >= before);
        assertEquals(1, plan.getDay(plan.dataInicio));
        Calendar later = Calendar.getInstance();
        later.setTimeInMillis(plan.dataInicio);
        later.add(Calendar.DAY_OF_YEAR, 1);
        assertEquals(2, plan.getDay(later.getTimeInMillis()));
        assertEquals(plan.getDay(plan.getEndDate()), plan.getDurationDays());

        plan.duracaoDiasCustomizado = 5;
        later.add(Calendar.DAY_OF_YEAR, 3);
        assertEquals(5, plan.getDay(plan.getEndDate()));
        assertEquals(plan.getDay(later.getTimeInMillis()), plan.getDay(plan.getEndDate()));
    }
}
